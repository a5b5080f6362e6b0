package unnamed;

import javax.microedition.lcdui.Font;

import net.dratek.gorilla.Main;

/**
 * Экран буфера обмена (Clipboard) браузера.
 *
 * <p>Отображает список сохранённых текстовых фрагментов,
 * позволяет открывать их для редактирования, удалять и очищать.
 * Наследуется от {@link SettingsForm}.</p>
 *
 * <h3>Функции</h3>
 * <ul>
 *   <li>Список фрагментов</li>
 *   <li>Открытие фрагмента для редактирования</li>
 *   <li>Удаление выбранного фрагмента</li>
 *   <li>Очистка всего списка</li>
 * </ul>
 */


public class ClipboardScreen extends SettingsForm {

	private Container clipList;
	private static ClipboardScreen instance;
	private InfoForm confirmDialog;


	public static ClipboardScreen getInstance() {
		if (instance == null) instance = new ClipboardScreen();
		return instance;
	}

	public void initLayout() {
		form = new Panel();
		form.setLayout(new FlowLayout());
		clipList = new Container(new ListLayout());
		form.setBackground(new ColorBackground(Palette.get(6)));
		form.add(clipList);
		showForm(form);
	}

	public void createMenu() {
		menu = new PopupMenu("Clipboard");
		MenuItem deleteItem = new MenuItem("\u0423\u0434\u0430\u043B\u0438\u0442\u044C");
		deleteItem.setCommand("delete");
		deleteItem.setListener((ActionListener) this);
		menu.add(deleteItem);

		MenuItem clearItem = new MenuItem("\u041E\u0447\u0438\u0441\u0442\u0438\u0442\u044C");
		clearItem.setCommand("clear");
		clearItem.setListener((ActionListener) this);
		menu.add(clearItem);
	}

	public void handleAction(ActionEvent action) {
		if (BrowserUi.getDisplay().getCurrent() instanceof InfoForm) {
			Navigator.push(Main.display.getCurrent());
			String s = ((InfoForm) BrowserUi.getDisplay().getCurrent()).getKey();
			String s1 = action.getCommand();
			Clipboard clipboard = Clipboard.getInstance();

			if ("dialog_dClip".equals(s)) {
				if (s1.equals("openmenu")) {
					ListItem item = getSelectedItem();
					// Only a selectable TextNode is deleted. Its key is the stored text passed to
					// AppState.remove.
					if (item.isSelectable() && item instanceof TextNode) {
						TextNode text = (TextNode) item;
						clipList.removeItem(text);
						AppState.getInstance().remove(text.getKey());
						clipboard.refresh();
					}
				} else {
					Main.display.setCurrent(Navigator.pop());
				}
			} else if ("dialog_cClip".equals(s)) {
				if (s1.equals("openmenu")) {
					AppState.getInstance().clear();
					clipboard.refresh();
				} else {
					Main.display.setCurrent(Navigator.pop());
				}
			}
		} else {
			super.handleAction(action);
			if (!action.isConsumed()) {
				String s = action.getCommand();
				if (s.equals("rightbutton")) {
					dismiss(false);
				} else {
					handleMenu(s, Clipboard.getInstance());
				}
			}
		}
	}

	public void handleKey(KeyEvent keyEvent) {
		super.handleKey(keyEvent);
		// Key code 8 on a selectable item opens a TextNode for editing and records its position in
		// AppState. The key is consumed only for selectable items.
		if (!keyEvent.isRepeat() && keyEvent.getKeyCode() == 8) {
			ListItem item = getSelectedItem();
			if (item.isSelectable()) {
				if (item instanceof TextNode) {
					String s = ((TextNode) item).getKey();
					Navigator.push(Main.display.getCurrent());
					Clipboard clipboard = Clipboard.getInstance();
					clipboard.open(Keys.clipboardEdit, s);
					clipboard.index = AppState.getInstance().indexOf(s);
				}
				dismiss(false);
				keyEvent.consume();
			}
		}
	}

	public void showList(String title, String[] items) {
		clipList.clear();
		screen.getBackButton().setLabel("\u041D\u0430\u0437\u0430\u0434");
		screen.getMenuButton().setTitle("\u041C\u0435\u043D\u044E");
		screen.getMenuButton().setLabel("\u041C\u0435\u043D\u044E");
		setTitle(title);

		int width = getContentWidth() - 13;
		String sample = "Ah";
		Font font = getFont();
		// Counts how many "Ah" samples fit. Example: width 200 and a 20 px sample give 10.
		int charsPerLine = width / font.stringWidth(sample);
		int length = items.length;

		for (int i3 = 0; i3 < length; i3++) {
			String item = items[i3];
			if (item != null) {
				String label;
				if (font.stringWidth(item) > width) {
					// A text shorter than the limit is cut at length - 1 to keep substring in
					// range. The lowered limit carries over to the following items.
					if (item.length() < charsPerLine) {
						charsPerLine = item.length() - 1;
					}
					String cut = item.substring(0, charsPerLine);
					label = cut + "...";
				} else {
					label = padText(item, width);
				}

				TextNode node = new TextNode(label);
				// The key holds the full text, while the label is only for display.
				node.setKey(item);
				node.setText(label);
				node.setFramed(true);
				clipList.addItem(node);
				clipList.addItem(LineBreakNode.getInstance());
				// Only the entry at index 0 becomes the default item.
				if (i3 == 0) {
					setDefaultItem(node);
				}
			}
		}

		// The placeholder is not selectable, so delete, clear and edit ignore it.
		if (clipList.size() <= 0) {
			TextNode empty = new TextNode("\u0411\u0443\u0444\u0435\u0440 \u043E\u0431\u043C\u0435\u043D\u0430 \u043F\u0443\u0441\u0442!");
			empty.setSelectable(false);
			clipList.addItem(empty);
		}

		clipList.commitLayout();
		relayout();
	}

	private void handleMenu(String command, Clipboard clipboard) {
		if ("delete".equals(command)) {
			if (getSelectedItem().isSelectable()) {
				if (confirmDialog == null) {
					confirmDialog = new InfoForm();
				}
				confirmDialog.setMessage("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B?");
				// The shared dialog's key tells handleAction which action is being confirmed.
				confirmDialog.setKey("dialog_dClip");
				showConfirm(confirmDialog);
			}
		} else if ("clear".equals(command)) {
			// Clearing also needs a selectable item, so an empty list shows no dialog.
			if (getSelectedItem().isSelectable()) {
				if (confirmDialog == null) {
					confirmDialog = new InfoForm();
				}
				confirmDialog.setMessage("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B?");
				confirmDialog.setKey("dialog_cClip");
				showConfirm(confirmDialog);
			}
		} else if ("edit".equals(command)) {
			ListItem item = getSelectedItem();
			if (item.isSelectable()) {
				if (item instanceof TextNode) {
					String s1 = ((TextNode) item).getKey();
					Navigator.push(Main.display.getCurrent());
					clipboard.open(Keys.clipboardEdit, s1);
					clipboard.index = AppState.getInstance().indexOf(s1);
				}
				dismiss(false);
			}
		}
	}

	private String padText(String text, int width) {
		// Newlines become spaces so the label stays on one line.
		String s1 = text.replace('\n', ' ');
		StringBuffer buffer = new StringBuffer(s1);
		Font font = getFont();
		int stringWidth = font.stringWidth(s1);
		int charWidth = font.charWidth(' ');
		int spaces = 0;

		// Adds spaces while the total stays below width. Example: text 100 px, space 4 px and
		// width 120 give 4 spaces, ending at 116 px.
		while (stringWidth < width && (stringWidth += charWidth) < width) {
			spaces++;
		}

		for (int i3 = 0; i3 < spaces; i3++) {
			buffer.append(' ');
		}

		String s2 = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.setLength(0);
		return s2;
	}

	private void showConfirm(InfoForm form) {
		form.setYesLabel("\u0414\u0430");
		form.setNoLabel("\u041D\u0435\u0442 ");
		form.setListener((ActionListener) this);
		form.show();
	}

}
