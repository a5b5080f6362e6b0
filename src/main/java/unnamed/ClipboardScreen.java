/*
 * Lists saved clipboard texts as framed rows and lets the user edit, delete or clear them.
 * showList fills clipList, cutting long texts with an ellipsis and padding short ones with spaces,
 * and each row's key keeps the full text. Delete and clear share one InfoForm, and its id tells
 * handleCommand which confirmation was answered. Confirming removes the data from AppState and
 * calls ClipboardPanel.openClipboard. Editing pushes the current display onto ScreenStack and
 * opens ClipboardPanel's editor with the text and its AppState index.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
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
	private Container form;


	public static ClipboardScreen getInstance() {
		if (instance == null) instance = new ClipboardScreen();
		return instance;
	}

	/**
	 * clipList is placed inside a flow-laid form, and showList fills it later.
	 */
	public void initLayout() {
		form = new Container();
		form.setLayout(new FlowLayout());
		clipList = new Container(new VerticalLayout());
		form.setBackground(new ColorStyle(Palette.getColor(6)));
		form.add(clipList);
		setContent(form);
	}

	/**
	 * Both items send their commands to this screen, and handleCommand passes them to handleMenu.
	 */
	public void createMenu() {
		menu = new Menu("Clipboard");
		MenuItem deleteItem = new MenuItem("\u0423\u0434\u0430\u043B\u0438\u0442\u044C");
		deleteItem.setCommand("delete");
		deleteItem.setHandler(this);
		menu.add(deleteItem);

		MenuItem clearItem = new MenuItem("\u041E\u0447\u0438\u0441\u0442\u0438\u0442\u044C");
		clearItem.setCommand("clear");
		clearItem.setHandler(this);
		menu.add(clearItem);
	}

	/**
	 * When a confirmation dialog is showing, the current display is pushed onto ScreenStack and
	 * the dialog's id picks the action. "openmenu" confirms it, and any other command pops the
	 * display back. Otherwise, commands that are not consumed either hide the screen on
	 * "rightbutton" or go to handleMenu.
	 */
	public void handleCommand(CommandEvent action) {
		if (MainCanvas.getInstance().getCurrent() instanceof InfoForm) {
			ScreenStack.push(Main.display.getCurrent());
			String s = ((InfoForm) MainCanvas.getInstance().getCurrent()).getId();
			String command = action.getCommand();
			ClipboardPanel clipboard = ClipboardPanel.getInstance();

			if ("dialog_dClip".equals(s)) {
				if (command.equals("openmenu")) {
					ListItem item = getFocusedItem();
					if (item.isSelectable() && item instanceof TextNode) {
						TextNode text = (TextNode) item;
						clipList.remove(text);
						// The row key is the full text, so this removes the matching AppState
						// entry.
						AppState.getInstance().remove(text.getKey());
						clipboard.openClipboard();
					}
				} else {
					Main.display.setCurrent(ScreenStack.pop());
				}
			} else if ("dialog_cClip".equals(s)) {
				if (command.equals("openmenu")) {
					AppState.getInstance().clear();
					clipboard.openClipboard();
				} else {
					Main.display.setCurrent(ScreenStack.pop());
				}
			}
		} else {
			super.handleCommand(action);
			if (!action.isConsumed()) {
				String s = action.getCommand();
				if (s.equals("rightbutton")) {
					setVisible(false);
				} else {
					handleMenu(s, ClipboardPanel.getInstance());
				}
			}
		}
	}

	public void handleKey(KeyEvent keyEvent) {
		super.handleKey(keyEvent);
		// The fire key on a selectable item opens a TextNode for editing and records its position in
		// AppState. The key is consumed only for selectable items.
		if (!keyEvent.isRepeat() && keyEvent.getKeyCode() == Canvas.FIRE) {
			ListItem item = getFocusedItem();
			// an empty list has no focused row
			if (item == null) return;
			if (item.isSelectable()) {
				if (item instanceof TextNode) {
					String s = ((TextNode) item).getKey();
					ScreenStack.push(Main.display.getCurrent());
					ClipboardPanel clipboard = ClipboardPanel.getInstance();
					clipboard.openEditor(Keys.clipboardEdit, s);
					// Looks up the index by the full text, so the editor knows which entry it is
					// changing.
					clipboard.index = AppState.getInstance().indexOf(s);
				}
				setVisible(false);
				keyEvent.consume();
			}
		}
	}

	/**
	 * charsPerLine divides the width by the width of the two-character sample. For example, width
	 * 200 and a 20 px sample give 10, so an overlong 30-character text shows as its first 10
	 * characters plus "...". Null texts are skipped, and focus goes to the row for items[0] when
	 * that text exists.
	 */
	public void showList(String title, String[] items) {
		clipList.clear();
		screen.getNavCommand().setLabel("\u041D\u0430\u0437\u0430\u0434");
		screen.getMenuCommand().setLabel("\u041C\u0435\u043D\u044E");
		setTitle(title);

		// Rows are 13 px narrower than the screen.
		int width = this.width - 13;
		String sample = "Ah";
		Font font = getFont();
		int charsPerLine = width / font.stringWidth(sample);
		int length = items.length;

		for (int i = 0; i < length; i++) {
			String item = items[i];
			if (item != null) {
				String label;
				if (font.stringWidth(item) > width) {
					// A text shorter than the limit is cut at length - 1 to keep substring in
					// range. The lowered limit holds for this item only.
					int cutAt = charsPerLine;
					if (item.length() < charsPerLine) {
						cutAt = item.length() - 1;
					}
					String cut = item.substring(0, cutAt);
					label = cut + "...";
				} else {
					label = padText(item, width);
				}

				TextNode node = new TextNode(label);
				node.setKey(item);
				node.setText(label);
				node.setFramed(true);
				clipList.add(node);
				clipList.add(LineBreakNode.getInstance());
				if (i == 0) {
					node.focus();
				}
			}
		}

		// With no rows, a non-focusable message row is added instead.
		if (clipList.size() <= 0) {
			TextNode empty = new TextNode("\u0411\u0443\u0444\u0435\u0440 \u043E\u0431\u043C\u0435\u043D\u0430 \u043F\u0443\u0441\u0442!");
			empty.setFocusable(false);
			clipList.add(empty);
		}

		clipList.commitLayout();
		refresh();
	}

	/**
	 * Delete and clear act only on a selectable row, so the empty-list message cannot start them.
	 * The one dialog is created the first time it is needed and reused after that.
	 */
	private void handleMenu(String command, ClipboardPanel clipboard) {
		// an empty list has no focused row
		if (getFocusedItem() == null) return;
		if ("delete".equals(command)) {
			if (getFocusedItem().isSelectable()) {
				if (confirmDialog == null) {
					confirmDialog = new InfoForm();
				}
				confirmDialog.setBody("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B?");
				// The shared dialog's id tells handleCommand which action is being confirmed.
				confirmDialog.setId("dialog_dClip");
				showConfirm(confirmDialog);
			}
		} else if ("clear".equals(command)) {
			if (getFocusedItem().isSelectable()) {
				if (confirmDialog == null) {
					confirmDialog = new InfoForm();
				}
				confirmDialog.setBody("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B?");
				// The same dialog is reused with a different id for clearing.
				confirmDialog.setId("dialog_cClip");
				showConfirm(confirmDialog);
			}
		} else if ("edit".equals(command)) {
			ListItem item = getFocusedItem();
			if (item.isSelectable()) {
				if (item instanceof TextNode) {
					String key = ((TextNode) item).getKey();
					ScreenStack.push(Main.display.getCurrent());
					clipboard.openEditor(Keys.clipboardEdit, key);
					clipboard.index = AppState.getInstance().indexOf(key);
				}
				setVisible(false);
			}
		}
	}

	/**
	 * Turns newlines into spaces, then appends spaces until one more would reach the width. For
	 * example, text 150 px, a 4 px space and width 160: 154 and 158 pass, 162 stops, so two spaces
	 * are added.
	 */
	private String padText(String text, int width) {
		String singleLine = text.replace('\n', ' ');
		StringBuffer buffer = new StringBuffer(singleLine);
		Font font = getFont();
		int stringWidth = font.stringWidth(singleLine);
		int charWidth = font.charWidth(' ');
		int spaces = 0;

		while (stringWidth < width && (stringWidth += charWidth) < width) {
			spaces++;
		}

		for (int i = 0; i < spaces; i++) {
			buffer.append(' ');
		}

		String padded = buffer.toString();
		buffer.setLength(0);
		return padded;
	}

	/**
	 * Registers this screen as the listener, so the answer reaches handleCommand.
	 */
	private void showConfirm(InfoForm form) {
		form.setLeftLabel("\u0414\u0430");
		form.setRightLabel("\u041D\u0435\u0442 ");
		form.setListener(this);
		form.onShow();
	}

}
