/*
 * Stand-in for the frame devices' reports, part of the launcher that plays the host: reads the frame
 * file and the reports typed on standard input into the topology view models.
 */
package stubs.host;

import com.gv.card.service.topology.mvvm.viewmodel.GvNodeCardViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.GvNodeViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.TopologyManagerViewModel;
import com.gv.card.service.topology.mvvm.viewmodel.ValueChoicesViewModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

/**
 * One line a report: "node.property=value", "node.slotN.property=value" or, for a list entry,
 * "node.slotN.property.index=value" (1-based). A setting's value may carry its choices as
 * "value|choice,choice". "remove node" and "remove node.slotN" take one away; '#' starts a comment.
 * A node or card is created by its first line, which is applied before it is added.
 */
public final class FrameFile {

	private FrameFile() {
	}

	public static void read(TopologyManagerViewModel topology, Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			apply(topology, line);
		}
	}

	public static void apply(TopologyManagerViewModel topology, String line) {
		int comment = line.indexOf('#');
		line = (comment < 0 ? line : line.substring(0, comment)).trim();
		if (line.isEmpty()) {
			return;
		}
		if (line.startsWith("remove ")) {
			remove(topology, line.substring(7).trim().split("\\."));
			return;
		}
		int equals = line.indexOf('=');
		if (equals < 0) {
			throw new IllegalArgumentException("Not a report: " + line);
		}
		String[] path = line.substring(0, equals).trim().split("\\.");
		String value = line.substring(equals + 1).trim();
		GvNodeViewModel node = findNode(topology, path[0]);
		boolean isNew = node == null;
		if (isNew) {
			node = new GvNodeViewModel();
			node.idProperty().set(path[0]);
		}
		if (path.length > 2 && path[1].startsWith("slot")) {
			int slot = Integer.parseInt(path[1].substring(4));
			GvNodeCardViewModel card = findCard(node, slot);
			if (card == null) {
				card = new GvNodeCardViewModel();
				card.slotNumberProperty().set(slot);
				setProperty(card, path, 2, value);
				node.cardsProperty().add(card);
			} else {
				setProperty(card, path, 2, value);
			}
		} else {
			setProperty(node, path, 1, value);
		}
		if (isNew) {
			topology.getNodes().add(node);
		}
	}

	private static void remove(TopologyManagerViewModel topology, String[] path) {
		GvNodeViewModel node = findNode(topology, path[0]);
		if (node == null) {
			throw new IllegalArgumentException("No node " + path[0]);
		}
		if (path.length == 1) {
			topology.getNodes().remove(node);
		} else {
			node.cardsProperty().remove(findCard(node, Integer.parseInt(path[1].substring(4))));
		}
	}

	private static GvNodeViewModel findNode(TopologyManagerViewModel topology, String id) {
		for (GvNodeViewModel node : topology.getNodes()) {
			if (id.equals(node.idProperty().get())) {
				return node;
			}
		}
		return null;
	}

	private static GvNodeCardViewModel findCard(GvNodeViewModel node, int slot) {
		for (GvNodeCardViewModel card : node.cardsProperty()) {
			if (card.slotNumberProperty().get() == slot) {
				return card;
			}
		}
		return null;
	}

	/**
	 * Sets the view-model property named path[at], found as its "nameProperty()" method.
	 */
	@SuppressWarnings("unchecked")
	private static void setProperty(Object target, String[] path, int at, String value) {
		Object property;
		try {
			property = target.getClass().getMethod(path[at] + "Property").invoke(target);
		} catch (ReflectiveOperationException | ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("No property " + String.join(".", path));
		}
		if (property instanceof StringProperty) {
			((StringProperty) property).set(value);
		} else if (property instanceof IntegerProperty) {
			((IntegerProperty) property).set(Integer.parseInt(value));
		} else if (property instanceof ObjectProperty) {
			ObjectProperty<ValueChoicesViewModel> setting = (ObjectProperty<ValueChoicesViewModel>) property;
			if (setting.get() == null) {
				setting.set(fill(new ValueChoicesViewModel(), value));
			} else {
				fill(setting.get(), value);
			}
		} else {
			List<ValueChoicesViewModel> entries = (List<ValueChoicesViewModel>) property;
			int index = Integer.parseInt(path[at + 1]);
			if (index <= entries.size()) {
				fill(entries.get(index - 1), value);
			} else {
				while (entries.size() < index - 1) {
					entries.add(new ValueChoicesViewModel());
				}
				entries.add(fill(new ValueChoicesViewModel(), value));
			}
		}
	}

	private static ValueChoicesViewModel fill(ValueChoicesViewModel setting, String value) {
		int bar = value.indexOf('|');
		if (bar >= 0) {
			List<String> choices = Arrays.asList(value.substring(bar + 1).split("\\s*,\\s*"));
			if (!choices.equals(setting.choicesProperty())) {
				setting.choicesProperty().setAll(choices);
			}
			value = value.substring(0, bar);
		}
		setting.valueProperty().set(value);
		return setting;
	}
}
