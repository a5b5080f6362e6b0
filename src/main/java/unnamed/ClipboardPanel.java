/*
 * Copies text from the focused item or from the whole current page into a stored list of clipboard
 * entries, shows and edits those entries, and pastes the last copied text into text inputs.
 * handleCommand first refreshes the current page from the tab set, then dispatches on the menu id;
 * every copy path ends in saveToClipboard, which stores the joined text in AppState and raises a
 * confirmation alert. Each screen is shown through showScreen, which pushes the previous
 * Displayable on ScreenStack, and commandAction picks a handler by which editor or alert fired,
 * popping the stack to go back. The public index chooses whether a save overwrites an existing
 * entry or appends a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.dratek.gorilla.Main;

public class ClipboardPanel implements LinkHandler, CommandListener {

   /**
    * Shared state holding the stored entries and lastText, the text the paste methods insert.
    */
   private final AppState settings = AppState.getInstance();

   private unnamed.Page document;

   /**
    * Set to the editor title by openEditor and to the box contents on save; the Back path compares
    * it with the current box contents to decide whether to leave without asking.
    */
   private String text;

   private Alert copyAlert;

   private Alert confirmAlert;

   private Alert deleteAlert;

   private Alert hintAlert;

   private TextBox editBox;

   private static ClipboardPanel instance;

   /**
    * When true, a Yes in handleConfirm removes the stack entry just below the top before
    * returning.
    */
   private boolean pendingReturn;

   /**
    * Entry position used by saveText and by delete; -1 makes saveText append instead of overwrite,
    * so callers set it before opening the editor.
    */
   public int index;

   /**
    * Creates the single shared panel on first use and returns it afterwards.
    */
   public static ClipboardPanel getInstance() {
      if (instance == null) {
         instance = new ClipboardPanel();
      }
      return instance;
   }

   public void handleAction(final String eventType, final String path) {}

   public void handleCommand(final String menuId) {
      App app = App.getInstance();
      TabSet tabController = app.getTabSet();
      int currentTabIndex = tabController.getCurrentIndex();
      // Re-read on every command so that page copying and URL resolution use the tab showing now,
      // not the one from an earlier call.
      this.document = tabController.getPage(currentTabIndex);

      if ("Clipboard".equals(menuId)) {
         openClipboard();
      } else if ("currentLinkText".equals(menuId)) {
         this.copyCurrentLink(app);
      } else if ("currentLinkURL".equals(menuId)) {
         ListItem focusedItem = app.getFocusedItem();
         // Only an active LinkNode qualifies; any other focus copies nothing and shows no alert.
         if (focusedItem != null && focusedItem.isActive()
               && focusedItem instanceof LinkNode) {
            LinkNode linkNode = (LinkNode) focusedItem;
            String[] clipboardEntries = new String[1];
            // 先取链接地址，为空时改用目标对象的地址
            String linkUrl = linkNode.getUrl();
            if (linkUrl == null) {
               LinkTarget linkDestination = linkNode.getTarget();
               if (linkDestination != null) {
                  linkUrl = linkDestination.getUrl();
               }
            }
            // A missing or empty address ends the command silently, with nothing stored.
            if (linkUrl != null && linkUrl.length() > 0) {
               // The address is resolved against the current page before it is stored.
               String resolvedUrl =
                     UrlResolver.resolve(this.document, linkUrl);
               clipboardEntries[0] = resolvedUrl;
               saveToClipboard(clipboardEntries);
            }
         }
      } else if ("pageText".equals(menuId)) {
         copyPageText();
      }
   }

   /**
    * Sizes the list screen to the main canvas and fills it with the stored entries, so it reflects
    * any save or delete just made.
    */
   public void openClipboard() {
      String[] clipboardEntries = settings.getEntries();
      ClipboardScreen clipboardScreen = ClipboardScreen.getInstance();
      clipboardScreen
            .setBounds(0, 0, MainCanvas.getInstance().getWidth(), MainCanvas.getInstance().getHeight());
      clipboardScreen.showList("\u0411\u0443\u0444\u0435\u0440 \u043e\u0431\u043c\u0435\u043d\u0430"
            , clipboardEntries);
      clipboardScreen.setVisible(true);
   }

   /**
    * Copies the focused item's text as produced by extractText; no focus or an inactive item does
    * nothing.
    */
   private void copyCurrentLink(final App app) {
      ListItem focusedItem = app.getFocusedItem();
      if (focusedItem != null && focusedItem.isActive()) {
         String[] clipboardEntries = new String[1];
         String linkDisplayText = extractText(focusedItem);
         clipboardEntries[0] = linkDisplayText;
         saveToClipboard(clipboardEntries);
      }
   }

   /**
    * 将文档所有条目的文本逐项拼接并写入剪贴板
    */
   public void copyPageText() {
      // 文档为空时直接返回
      if (this.document == null) {
         return;
      }
      // Item texts are collected in page order with no separator added here, so line breaks come
      // only from LineBreakNode and ListNode text: "a", a break and "b" give "a\nb".
      int itemCount = this.document.size();
      Vector clipboardLines = new Vector();
      // 按顺序遍历每个条目，提取文本并缓存
      for (int i1 = 0; i1 < itemCount; i1++) {
         ListItem currentItem = this.document.get(i1);
         if (currentItem == null) {
            continue;
         }
         String itemText = extractText(currentItem);
         clipboardLines.addElement(itemText);
      }
      // 将累积文本统一刷新到剪贴板
      flushLines(clipboardLines);
      clipboardLines = null;
   }

   /**
    * 从单个渲染条目提取对应的可复制文本
    * 不同节点类型各有处理
    */
   public String extractText(final ListItem listItem) {
      String extracted = "";
      // Unrecognised item types fall through and yield the empty string.
      if (listItem instanceof LineBreakNode) {
         // 换行节点直接产生换行符
         extracted = "\n";
      } else if (listItem instanceof TextNode) {
         // 文本节点直接取出文本
         String textVal = ((TextNode) listItem).getText();
         // A text node holding exactly "br" yields the empty string; other text is trimmed.
         if (!"br".equals(textVal)) {
            extracted = textVal.trim();
         }
      } else if (listItem instanceof TextRunNode) {
         // 连续文本节点直接取出文本
         extracted =
               ((TextRunNode) listItem).getText();
      } else if (listItem instanceof ListNode) {
         // 列表节点遍历所有子项并逐行拼接
         ListNode listNode = (ListNode) listItem;
         StringBuffer listBuffer =  new StringBuffer();
         int itemCount = listNode.items.size();
         // Each label is followed by a newline, so labels "x" and "y" give "x\ny\n".
         for (int k = 0; k < itemCount; k++) {
            ItemNode listElement = (ItemNode)
                  listNode.items.elementAt(k);
            String itemLabel = listElement.getLabel();
            listBuffer.append(itemLabel);
            listBuffer.append('\n');
            listElement = null;
         }
         extracted = listBuffer.toString();
         listBuffer.delete(0, listBuffer.length());
         listBuffer = null;
      } else if (listItem instanceof TextContainerNode) {
         // 文本容器节点在文本非空白时输出其文本
         String containerText =
               ((TextContainerNode) listItem).getText();
         // Whitespace-only text yields the empty string, while non-blank text is kept without
         // trimming.
         if (containerText != null && containerText.trim().length() > 0) {
            extracted = containerText;
         }
      } else if (listItem instanceof ChoiceNode) {
         // 选择节点输出其选中项的文本
         ChoiceNode choiceNode = (ChoiceNode) listItem;
         ItemNode selectedItem = choiceNode.getSelectedItem();
         if (selectedItem != null) {
            extracted = selectedItem.getLabel();
         }
      }
      // 返回提取的文本串
      return extracted;
   }

   /**
    * Concatenates the non-null lines with no separator, stores the result as a new entry, updates
    * the paste preview and asks with confirmAlert whether to open the clipboard list.
    */
   public void saveToClipboard(final String[] lines) {
      int lineCount;
      StringBuffer clipboardBuffer = new StringBuffer();
      lineCount = lines.length;
      for (int i1 = 0; i1 < lineCount; i1++) {
         if (lines[i1] != null) {
            clipboardBuffer.append(lines[i1]);
         }
      }
      String joinedText = clipboardBuffer.toString();
      clipboardBuffer.setLength(0);
      clipboardBuffer = null;
      settings.addEntry(joinedText);
      String previewText = joinedText;
      int maxPreviewLen = 70;
      // Long text is cut for the preview: 100 characters become substring(0, 69), the first 69;
      // text of 70 or fewer is kept whole.
      if (previewText.length() > maxPreviewLen) {
         previewText = previewText.substring(0, maxPreviewLen - 1);
      }
      // The paste methods insert this preview, not the full stored entry.
      settings.lastText = previewText;
      String result = "\u0424\u0430\u0439\u043b \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d \u0432 \u0431\u0443\u0444\u0435\u0440 \u043e\u0431\u043c\u0435\u043d\u0430! \u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0431\u0443\u0444\u0435\u0440?";
      // Kept in a field so commandAction can recognise this alert and route its answer to
      // handleConfirm.
      this.confirmAlert = new Alert(
            "", result
            , null, AlertType.CONFIRMATION);
      showAlert(this.confirmAlert);
   }

   /**
    * Opens a text editor over the given text; the title is also remembered in the text field for
    * the Back comparison.
    */
   public void openEditor(final String text, final String title) {
      this.editBox = null;
      // Allows up to 33333 characters of any kind.
      this.editBox = new TextBox(text
            , title, 33333, TextField.ANY);
      this.text = title;
      Command saveCmd =
            new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c"
                  , Command.SCREEN, 1);
      this.editBox.addCommand(saveCmd);
      // handleEditorCommand also accepts the type Command.EXIT as Back.
      Command backCmd =  new Command("\u041d\u0430\u0437\u0430\u0434"
            , Command.EXIT, 0);
      this.editBox.addCommand(backCmd);
      this.editBox.setCommandListener(this);
      showScreen(this.editBox);
   }

   private void flushLines(final Vector vector) {
      // An empty list saves nothing and raises no alert; the vector is cleared either way.
      if (!vector.isEmpty()) {
         int elementCount = vector.size();
         String[] confirmParts = new String[elementCount];
         int partCount = confirmParts.length;
         for (int i1 = 0; i1 < partCount; i1++) {
            String currentPart =
                  (String) vector.elementAt(i1);
            confirmParts[i1] = currentPart;
            currentPart = null;
         }
         saveToClipboard(confirmParts);
         confirmParts = null;
      }
      vector.removeAllElements();
   }

   /**
    * Pushing the current screen before switching is what lets every handler return with
    * ScreenStack.pop, so each show must be matched by a pop.
    */
   private void showScreen(final Displayable displayable) {
      Displayable currentScreen =
            Main.display.getCurrent();
      ScreenStack.push(currentScreen);
      Main.display.setCurrent(displayable);
   }

   /**
    * Adds the Yes and No commands, routes them to commandAction and shows the alert over the
    * current screen.
    */
   private void showAlert(final Alert alert) {
      String confirmLabel = "\u0414\u0430";
      // Handlers match these by label, not by type.
      Command confirmCmd = new Command(confirmLabel
            , Command.OK, 1);
      alert.addCommand(confirmCmd);
      String declineLabel =
            "\u041d\u0435\u0442";
      Command declineCmd =
            new Command(declineLabel, Command.BACK, 1);
      alert.addCommand(declineCmd);
      alert.setCommandListener(this);
      // The alert stays until one of its commands is chosen.
      alert.setTimeout(Alert.FOREVER);
      showScreen(alert);
   }

   private void showHint() {
      // Built once and reused; its 2000 ms timeout closes it, and the listener lets commandAction
      // pop back to the screen below.
      if (this.hintAlert == null) {
         String hintTitle = "\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430";
         String hintMessage = "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0441\u043d\u0430\u0447\u0430\u043b\u0430 \u0441\u043a\u043e\u043f\u0438\u0440\u0443\u0439\u0442\u0435 \u0441\u0441\u044b\u043b\u043a\u0443!";
         this.hintAlert = new Alert(hintTitle
               , hintMessage, null, AlertType.INFO);
         this.hintAlert.setTimeout(2000);
         this.hintAlert.setCommandListener(this);
      }
     showScreen(this.hintAlert);
   }

   private void handleEditorCommand(final Command command) {
      String cmdLabel = command.getLabel();
      String saveLabel = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c";
      String backLabel = "\u041d\u0430\u0437\u0430\u0434";
      if (saveLabel.equals(cmdLabel)) {
         this.text = this.editBox.getString();
         // Empty content shows a message and leaves the editor open, with nothing saved.
         if (this.text == null || this.text.length() == 0) {
            Main.getInstance().showMessage("\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e! \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043f\u043e\u043b\u0435 \u0434\u043b\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f."
                  , null, true);
         } else {
            // Saves, then pops the stack entry pushed when the editor opened and passes it to the
            // message as the screen to return to, before reopening the list.
            saveText();
            Displayable previousScreen =
                  ScreenStack.pop();
            Main.getInstance().showMessage("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e!"
                  , previousScreen, false);
            this.editBox = null;
            openClipboard();
         }
      } else if (backLabel.equals(cmdLabel)
            || command.getCommandType() == Command.EXIT) {
         String editorText = this.text;
         // Unchanged contents leave at once; otherwise the user is warned when text is empty or
         // asked with copyAlert whether to save.
         if (editorText != null
               && editorText.equals(this.editBox.getString())) {
            this.editBox = null;
            Main.display.setCurrent(ScreenStack.pop());
            openClipboard();
         } else {
            if (editorText == null || editorText.length() == 0) {
               Main.getInstance().showMessage("\u0430\u0430 For the content of the air!"
                  .concat("\n"
                  .concat("\u0430\u0430 Please enter you want to save the contents of")), null, true);
            } else {
               String saveTitle =
                     "\u0430\u0430 Save to amend it?";
               this.copyAlert = new Alert(
                     ""
                     , saveTitle, null, AlertType.CONFIRMATION);
               showAlert(this.copyAlert);
            }
         }
      } else if (cmdLabel.equals("\u0430\u0430 Remove")) {
         String confirmTitle =
               "aa You sure you want to delete it?";
         this.deleteAlert = new Alert("", confirmTitle
               , null, AlertType.CONFIRMATION);
         showAlert(this.deleteAlert);
      }
   }

   /**
    * Routes by which displayable fired the command, so each alert must be held in its own field
    * for its answer to reach the right branch.
    */
   public void commandAction(final Command command, final Displayable displayable) {
      String msgLabel = command.getLabel();
      if (displayable == this.editBox) {
         handleEditorCommand(command);
      } else if (displayable == this.confirmAlert) {
         handleConfirm(command);
      } else {
         if (displayable == this.deleteAlert) {
            // The first pop drops the entry pushed when the alert appeared, the editor, so the
            // next pop returns to the screen that opened the editor; any label other than No
            // counts as Yes.
            ScreenStack.pop();
            String noLabel = "\u041d\u0435\u0442";
            if (!noLabel.equals(msgLabel)) {
               this.settings.removeEntry(this.index);
               this.editBox = null;
               Main.display.setCurrent(ScreenStack.pop());
               openClipboard();
            } else {
               Main.display.setCurrent(ScreenStack.pop());
               openClipboard();
            }
         } else if (displayable == this.copyAlert) {
            // Same double pop as for delete; a Yes first saves the editor contents under index.
            ScreenStack.pop();
            String noLabel = "\u041d\u0435\u0442";
            if (noLabel.equals(msgLabel)) {
               Main.display.setCurrent(ScreenStack.pop());
               openClipboard();
            } else {
               this.text = this.editBox.getString();
               saveText();
               Main.display.setCurrent(ScreenStack.pop());
               openClipboard();
            }
         } else if (displayable == this.hintAlert) {
            Main.display.setCurrent(ScreenStack.pop());
         }
      }
   }

   /**
    * Yes returns to the screen under the alert and opens the clipboard list; No only returns.
    */
   private void handleConfirm(final Command command) {
      String cmdLabel = command.getLabel();
      String yesLabel = "\u0414\u0430";
      boolean isYes = cmdLabel.equals(yesLabel);
      if (isYes) {
         if (this.pendingReturn) {
            // Pops the top, discards the entry below it and pushes the top back, removing the
            // second entry.
            Displayable previousScreen = ScreenStack.pop();
            ScreenStack.pop();
            ScreenStack.push(previousScreen);
            this.pendingReturn = false;
         }
         Displayable target = ScreenStack.pop();
         Main.display.setCurrent(target);
         openClipboard();
      }
      String noLabel = "\u041d\u0435\u0442";
      if (noLabel.equals(cmdLabel)) {
         Displayable fallback = ScreenStack.pop();
         Main.display.setCurrent(fallback);
      }
   }

   private void saveText() {
      // index -1 appends a new entry; any other value overwrites the entry at that position.
      if (this.index != -1) {
         settings.setEntry(this.index
               , this.text);
      } else {
         settings.addEntry(this.text);
      }
   }

   /**
    * Inserts the last copied preview at the caret; when there is none, a short hint alert is shown
    * instead.
    */
   public void pasteIntoBox(final TextBox textBox) {
      AppState state = AppState.getInstance();
      String clipboardText = state.lastText;
      if (clipboardText != null && clipboardText.length() > 0) {
         int caretPos =  textBox.getCaretPosition();
         textBox.insert(clipboardText, caretPos);
      } else {
         showHint();
      }
     }

   /**
    * Same as pasteIntoBox, for a form TextField.
    */
   public void pasteIntoField(final TextField textField) {
      AppState state = AppState.getInstance();
      String clipboardText = state.lastText;
      if (clipboardText != null && clipboardText.length() > 0) {
         int caretPos = textField.getCaretPosition();
         textField.insert(clipboardText, caretPos);
      } else {
         showHint();
      }
     }
}
