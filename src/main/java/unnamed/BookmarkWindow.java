/*
 * Shows the bookmarks kept by Library on two screens: a folder list (state 9), with the bookmarks
 * of the Strings.ROOT collection below the folders, and the bookmark list of one folder (state 1).
 * One shared window holds the current state, the focused folder name and the fields of the
 * bookmark being edited. handleKey turns soft keys and fire into commands, and
 * handleCommand(CommandEvent) routes dialog answers by dialog id and menu commands by state.
 * Creating and editing use LCDUI forms that are built once and reused. Before a form is shown, the
 * current screen is pushed onto ScreenStack; commandAction validates the input, updates
 * collections and bookmarks, redraws the list and pops that screen back.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import net.dratek.gorilla.Main;

public class BookmarkWindow extends SettingsForm implements CommandListener {

	/**
	 * 1 while showBookmarks shows one folder's bookmarks, 9 while showFolders shows the folder
	 * list; menu commands, fire keys, moves and deletes branch on it, and restoreState uses it to
	 * go back.
	 */
	private int state;
	/**
	 * Set by openFolderForm and read by commandAction when the folder form's OK or cancel arrives.
	 */
	private int folderFormType;
	/**
	 * 0 for a form opened by onSubmit, 1 for a new bookmark, 2 for editing a stored one;
	 * commandAction picks its branch by this value.
	 */
	private int formType;

	/**
	 * Created on the first getInstance call; handlers call getInstance().getFocusedItem(), which
	 * reads this same window.
	 */
	private static BookmarkWindow instance;
	/**
	 * Holds the rows of whichever list is shown, each link or folder followed by the shared
	 * LineBreakNode; moveItem walks it by index.
	 */
	private Container bookmarkList;
	private Container rootLayout;
	
	// icons for public and private bookmarks
	private Image publicIcon;
	private Image privateIcon;
	
	// set while the list is rebuilt without a refresh
	private boolean suppressRefresh;
	
	/**
	 * Both forms are built on first use and only refilled afterwards, so their commands and
	 * listener are attached once.
	 */
	private Form bookmarkForm;
	private Form folderForm;
	private TextField nameField;
	private TextField bookmarkNameField;
	private TextField addressField;
	/**
	 * A MULTIPLE choice whose entries follow storage.getCollectionNames() order;
	 * getSelectedFolders maps ticked indexes back through that same order.
	 */
	private ChoiceGroup folderChoice;
	private Command okCommand;
	private Command cancelCommand;
	/**
	 * Replaced by a fresh InfoForm when a folder delete is asked for; the other confirmations
	 * reuse the current one and change only its text and id.
	 */
	private InfoForm deleteDialog = new InfoForm(); // delete and clear confirmations
	private InfoForm infoDialog = new InfoForm(); // information

	// Transient variables
	private String editedName, editedUrl;
	/**
	 * Index into exchangeOptions; 0 and 1 are the values showBookmarks and showFolders turn into
	 * the public and private icons.
	 */
	private int editedExchange;
	/**
	 * Name of the folder being shown or edited, or Strings.ROOT for bookmarks at the top level;
	 * collections are looked up by this name.
	 */
	private String currentFolder;
	// User options
	private ChoiceGroup exchangeChoice;
	/**
	 * Option order gives the exchange value: index 0 is stored as 0 and index 1 as 1.
	 */
	private String exchangeOptions[] = new String[] { "cw Public", "cw Private" };
	/**
	 * Rebuilt with one entry per collection name each time the bookmark form opens; commandAction
	 * sizes its read-back array from its length.
	 */
	private boolean[] selectedFlags;
	
    private final Library storage = Library.getInstance();
	
	/**
	 * Creates the window on the first call and returns that same object afterwards.
	 */
	public static BookmarkWindow getInstance() {
		if (instance == null) {
			instance = new BookmarkWindow();
		}
		return instance;
	}

	/**
	 * initLayout must still be called before any list is shown, since bookmarkList is created
	 * there.
	 */
	private BookmarkWindow() {
		setTitle("BookmarkWindow");
		loadIcons();
	}

	/**
	 * Puts the bookmark list inside a padded root container and sets it as the window content;
	 * showBookmarks and showFolders expect bookmarkList to exist.
	 */
	public void initLayout() {
		rootLayout = new Container();
		rootLayout.setPadding(new Padding(Dimensions.get(6)));
		rootLayout.getLayout().spacingX = 2;
		rootLayout.getLayout().spacingY = 2;
		bookmarkList = new Container(new VerticalLayout());
		bookmarkList.setPadding(new Padding(Dimensions.get(6)));
		bookmarkList.getLayout().spacingX = 2;
		bookmarkList.getLayout().spacingY = 2;
		rootLayout.add(bookmarkList);
		setContent(rootLayout);
	}

	// ------------------------------------

	private void loadIcons() {
		// Null checks keep the images from being loaded again if loadIcons is called more than
		// once.
		if (publicIcon == null) {
			publicIcon = ImageLoader.load("/appicon/public.png");
		}
		if (privateIcon == null) {
			privateIcon = ImageLoader.load("/appicon/private.png");
		}
	}

	public void onActivate() {
	}
 
	public void onEvent(Page page) {
	}
	
	/**
	 * onSubmit reads this value when it opens the form.
	 */
	public void setEditedName(String name) {
		editedName = name;
	}
	
	public void setEditedUrl(String url) {
		editedUrl = url;
	}

	// ------------------------------------

	public void addMenuItem(String text, String commandName) {
		// Each item sends its command name back to this window's handler, and lands in the menu
		// most recently created by resetMenu.
		MenuItem item = new MenuItem(text);
		item.setHandler(this);
		item.setCommand(commandName);
		menu.add(item);
	}
	
	/**
	 * Callers add their items after this, so each show starts with an empty list and a new empty
	 * menu.
	 */
	public void resetMenu() {
		// clean list
		bookmarkList.clear();
		// the rows are new: no old row keeps the focus
		setFocusedItem(null);
		// clean menu
		menu = null;
		// reset menu
		menu = new Menu("BookmarkWindow");
	}

	/**
	 * Switches to state 1, relabels the soft commands and rebuilds the rows from the given array.
	 * For two bookmarks the rows are link, break, link, break, and only the first link takes the
	 * focus. An exchange value other than 0 or 1 leaves the link without an icon.
	 */
	void showBookmarks(Bookmark bookmarks[]) {
		state = 1;
		resetMenu();
		screen.getNavCommand().setLabel("\u041d\u0430\u0437\u0430\u0434");
		screen.getMenuCommand().setLabel("\u041c\u0435\u043d\u044e");
		screen.refresh();
		setTitle(Strings.TITLE);
		// An empty folder still offers create, edit and delete items, but its only row is
		// unfocusable.
		if ( bookmarks == null || bookmarks.length <= 0 ) {
			addMenuItem("\u0414\u043E\u0431\u0430\u0432\u0438\u0442\u044C", "create_bookmark");
			addMenuItem(Strings.EDIT, "edit_bookmark");
			addMenuItem("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", "del_bookmark");
			TextNode empty = new TextNode(Strings.EMPTY);
			empty.setFocusable(false);
			bookmarkList.add(empty);
		} else {
			addMenuItem(Strings.EDIT, "edit_bookmark");
			addMenuItem("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", "del_bookmark");
			addMenuItem("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c", "clear_bookmark");
			addMenuItem("\u0414\u043E\u0431\u0430\u0432\u0438\u0442\u044C", "create_bookmark");
			String name;
			String url;
			int exchange;
			LinkNode link;
			LineBreakNode lineBreak = LineBreakNode.getInstance();
			int size = bookmarks.length;
			if (size > 0) {
				boolean first = true;
				for (int i = 0; i < size; i++) {
					Bookmark bookmark = bookmarks[i];
					name = bookmark.getName();
					url = bookmark.getUrl();
					exchange = bookmark.getExchange();
					// create link
					link = new LinkNode(name);
					link.setUrl(url);
					// Public bookmarks (0) and private ones (1) get the icons loaded in loadIcons.
					if (exchange == 0) {
						link.setIcon(publicIcon);
					} else if (exchange == 1) {
						link.setIcon(privateIcon);
					}
					bookmarkList.add(link);
					// add separator after link
					bookmarkList.add(lineBreak);
					
					if (first) {
						link.focus();
					} 
					first = false;
					bookmark = null;
				}
				
				bookmarks = null;
				lineBreak = null;
				link = null;
			}
		}
		// This list is drawn at once; showFolders can skip its draw while suppressRefresh is set.
		refresh();
	}

	/**
	 * Switches to state 9 and lists the folders first, then a separator, then the root
	 * collection's bookmarks. The menu gets a submenu whose two items send create_type and
	 * create_bookmark, followed by the edit, delete, move and clear items.
	 */
	public void showFolders(Collection collections[]) {
		state = 9;
		resetMenu();
		screen.getNavCommand().setLabel("\u041d\u0430\u0437\u0430\u0434");
		screen.getMenuCommand().setLabel("\u041c\u0435\u043d\u044e");
		screen.refresh();
		bookmarkList.clear();
		setTitle(Strings.ROOT);
		// submenu for creating a folder or a bookmark
		Menu addItem = new Menu("\u0414\u043E\u0431\u0430\u0432\u0438\u0442\u044C");
		addItem.setListener(this);
		// add subitems
		MenuItem subItem = new MenuItem("\u041f\u0430\u043f\u043a\u0430");
		subItem.setHandler(this);
		subItem.setCommand("create_type");
		addItem.add(subItem);
		subItem = new MenuItem("\u0417\u0430\u043a\u043b\u0430\u0434\u043a\u0430");
		subItem.setHandler(this);
		subItem.setCommand("create_bookmark");
		addItem.add(subItem);
		menu.add(addItem);
		addMenuItem(Strings.EDIT, "edit_type");
		addMenuItem("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", "del_type");
		addMenuItem("\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0432\u0432\u0435\u0440\u0445", "moveup_type");
		addMenuItem("\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0432\u043d\u0438\u0437", "movedown_type");
		addMenuItem("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0432\u0441\u0451", "clear_type");
		//
		Image folderImage = null;
		// If the folder icon fails to load, the exception is ignored and folderImage stays null
		// when the rows are built.
		try {
			folderImage = Image.createImage("/appicon/bookdir.png");
		} catch (IOException e) {
		}
		//
		String name, identity;

		if (collections == null || collections.length < 1) {
			TextNode empty = new TextNode(Strings.EMPTY);
			empty.setFocusable(false);
			bookmarkList.add(empty);
		} else {
			int count = collections.length;
			LineBreakNode lineBreak = LineBreakNode.getInstance();
			Collection root = null;
			for (int i = 0; i < count; i++) {
				Collection collection = collections[i];
				name = collection.getName();
				// The collection named Strings.ROOT is not listed as a folder; it is kept and its
				// bookmarks are added after the folders.
				if (!Strings.ROOT.equals(name)) {
					identity = collection.getId();
					TextNode node = new TextNode(folderImage, name);
					node.setCollectionId(identity);
					bookmarkList.add(node);
					// add separator after folder
					bookmarkList.add(lineBreak);
					// The focus goes to the first folder only when it sits at index 0. If
					// collections[0] is the root, no folder takes the focus here and the first
					// root bookmark gets it below.
					if (i == 0) {
						node.focus();
					}
					node = null;
				} else {
					root = collections[i];
				}
			}
			// Example: with two collections, one of them the root, one folder row was added and
			// the separator follows it. With one collection that is not the root, that folder gets
			// the separator too. With only the root, no separator is added.
			if (count > 1 || (count == 1 && root == null)) {
				bookmarkList.add(new Separator());
			}
			// bookmarks of the top level
			if (root != null) {
				Bookmark bookmarks[] = root.getBookmarks();
				if (bookmarks != null && bookmarks.length > 0) {
					int exchange;
					count = bookmarks.length;
					for (int i = 0; i < count; i++) {
						name = bookmarks[i].getName();
						identity = bookmarks[i].getUrl();
						exchange = bookmarks[i].getExchange();
						LinkNode node = new LinkNode(name);
						node.setUrl(identity);
						if (exchange == 0) {
							node.setIcon(publicIcon);
						} else if (exchange == 1) {
							node.setIcon(privateIcon);
						}
						bookmarkList.add(node);
						// add separator after link
						bookmarkList.add(lineBreak);
						// The first root bookmark takes the focus unless a folder row already
						// holds it.
						if (i == 0 && !(getFocusedItem() instanceof TextNode)) {
							node.focus();
						}
					}
					bookmarks = null;
				} else {
					// The empty note is added only when the root is the only collection and has no
					// bookmarks.
					if (collections.length == 1) {
						TextNode empty = new TextNode(Strings.EMPTY);
						empty.setFocusable(false);
						bookmarkList.add(empty);
					}
				}
			}
		}
		// draw
		if (!suppressRefresh) {
			refresh();
		}
	}

	/**
	 * Empties the named collection and unlinks each of its bookmarks from it. A bookmark linked to
	 * no other collection is handed to storage.markItemRemoved; the rest get status 3 and a new
	 * timestamp. The collection itself stays in storage, now empty.
	 */
	void deleteFolder(String name) {
		if (name != null) {
			Collection coll = storage.findCollectionByName(name);
			Bookmark[] children = coll.getBookmarks();
			coll.clear();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					Bookmark item = children[i];
					item.removeCollection(coll);
					// bookmarks left in no folder are deleted, the others are marked
					if (item.getCollectionIds() == null || item.getCollectionIds().length == 0) {
						storage.markItemRemoved(item);
					} else {
						item.setStatus(3);
						item.setTimestamp(System.currentTimeMillis());
					}
				}
			}
			storage.findCollectionByName(name).clear();
		}
	}

	/**
	 * Removes one bookmark, found by address, from the named collection, and treats it as
	 * deleteFolder treats each of its bookmarks. Nothing happens when the address is null or empty
	 * or when no collection has that name.
	 */
	void unlinkBookmark(String name, String url) {
		if (url != null && url.length() > 0) {
			Bookmark item = storage.findItem(url);
			Collection coll = storage.findCollectionByName(name);
			
			if (coll != null) {
				coll.removeBookmark(item);
				if (item != null) {
					item.removeCollection(coll);
					if (item.getCollectionIds() == null || item.getCollectionIds().length == 0) {
						storage.markItemRemoved(item);
					} else {
						item.setStatus(3);
						item.setTimestamp(System.currentTimeMillis());
					}
				}
			}
			coll = null;
			item = null;
		}
	}

	// handle events

	private void handleCommand(String action, int selectedCommand) {
		// Clears the menu and deactivates the window before UrlResolver.open; any exception from
		// opening is dropped.
		if ("open_bookmark".equals(action)) {
			ListItem item = getInstance().getFocusedItem();
			if (item.isSelectable() && item instanceof LinkNode) {
				LinkNode select = (LinkNode) item;
				//
				getInstance().menu.clear();
				setActive(false);
				try {
					UrlResolver.open(select);
				} catch (Exception e) {
				}
				select = null;
			}
			item = null;
		} else if ("create_bookmark".equals(action)) {
			newBookmark();
		} else if ("edit_bookmark".equals(action)) {
			// The name and address come from the focused row, and the exchange value from the
			// stored bookmark. If no bookmark has that address, no form opens.
			ListItem item = getInstance().getFocusedItem();
			if (item.isSelectable() && item instanceof LinkNode) {
				LinkNode link = (LinkNode) item;
				String url;
				Bookmark bookmark;
				editedName = link.getText();
				url = link.getUrl();
				editedUrl = url;
				bookmark = storage.findItem(url);
				if (bookmark != null) {
					editedExchange = bookmark.getExchange();
					editBookmark(bookmark);
				}
				bookmark = null;
				link = null;
			}
			item = null;
		} else if ("del_bookmark".equals(action)) {
			ListItem item = getInstance().getFocusedItem();
			if (item.isSelectable() && item instanceof LinkNode) {
				// The screen is pushed so that the dialog's negative answer can pop back to it.
				ScreenStack.push(Main.display.getCurrent());
				confirmDeleteBookmark();
			}
		} else if ("clear_bookmark".equals(action)) {
			ScreenStack.push(Main.display.getCurrent());
			confirmDeleteAll();
		} else if (selectedCommand == 2) {
			Main.display.setCurrent(ScreenStack.pop());
		}
	}

	/**
	 * By default the menu is placed from the selected index and the bottom of the view, less the
	 * menu's top padding. An event that carries an item places it at that item's bounds instead.
	 */
	public void onOpenMenu(CommandEvent e) {
		int menuX = 0;
		int menuY = 0;
		
		menuX = selectedIndex() + 1;
		menuY = y + viewHeight - menu.getLayout().topPadding - 1;

		// place the menu at the item the event came from
		ListItem item = e.getItem();
		if ( item != null ) {
			Bounds bounds = item.getBounds();
			menuX = bounds.x + 1;
			menuY = bounds.y - menu.getLayout().topPadding - 1;
		}
		menu.showAt(menuX, menuY, false);
		screen.getMenuCommand().setLabel("\u0412\u044b\u0431\u0440\u0430\u0442\u044c");
		screen.getNavCommand().setCommand(screen.getNavCommand().getCommand());

		// When the menu's top padding is not 7, the menu is shown again and the nav label is
		// changed before the screen is redrawn.
		if (menu.getLayout().topPadding != 7) {
			menu.showAt(menuX, menuY, false);
			screen.getNavCommand().setLabel("\u041e\u0442\u043c\u0435\u043d\u0430");
			screen.refresh();
		}
	}

	/**
	 * Going back from a folder's bookmark list returns to the folder list. From any other state
	 * the window is deactivated and the App is made visible.
	 */
	private void restoreState() {
		if (state == 1) {
			showFolders(storage.getCollections());
		} else {
			if (state == 9) {
				setActive(false);
				App.getInstance().setVisible(true);
			}
			setActive(false);
			App.getInstance().setVisible(true);
		}
	}

	// COMMANDS FROM MENU ITEM
	private void handleTypeAction(String action) {
		// Runs the commands of the folder list. A focused TextNode that is not a LinkNode is a
		// folder row built by showFolders, and a LinkNode is a bookmark of the root collection.
		if ("open_type".equals(action)) {
			ListItem item = getFocusedItem();
			if (item.isSelectable()) {
				if (item instanceof TextNode && !(item instanceof LinkNode)) {
					openCurrentFolder();
				} else if (item instanceof LinkNode) {
					// Root bookmarks belong to Strings.ROOT, so currentFolder is set before the
					// link is opened.
					currentFolder = Strings.ROOT;
					LinkNode select = (LinkNode) item;
					menu.clear();
					setActive(false);
					try {
						UrlResolver.open(select);
					} catch (Exception e) {
					}
					select = null;
				}
			}
			item = null;
			//
			screen.getNavCommand().setLabel("\u041d\u0430\u0437\u0430\u0434");
		} else if ("edit_type".equals(action)) {
			ListItem item = getInstance().getFocusedItem();

			if (item.isSelectable()) {
				if (item instanceof TextNode && !(item instanceof LinkNode)) {
					// The old title is kept in currentFolder so that the rename in commandAction
					// can find the collection by it.
					currentFolder = ((TextNode) item).getText();
					openFolderForm(1, currentFolder);
				} else if (item instanceof LinkNode) {
					currentFolder = Strings.ROOT;
					LinkNode lNode = (LinkNode) item;
					String url;
					Bookmark bookmark;
					editedName = lNode.getText();
					url = lNode.getUrl();
					editedUrl = url;
					bookmark = storage.findItem(url);
					if (bookmark != null) {
						editedExchange = bookmark.getExchange();
						editBookmark(bookmark);
					}
					bookmark = null;
					lNode = null;
				}
			}
			item = null;
		} else if ("del_type".equals(action)) {
			ListItem item = getInstance().getFocusedItem();
			if (item.isSelectable()) {
				if (item instanceof TextNode && !(item instanceof LinkNode)) {
					// handleCommand(CommandEvent) recognises this dialog by the id dialog_del and
					// deletes the focused folder on the positive answer.
					deleteDialog = new InfoForm();
					deleteDialog.setBody("\u0423\u0434\u0430\u043B\u0438\u0442\u044C \u043F\u0430\u043F\u043A\u0443?");
					deleteDialog.setId("dialog_del");
					showYesNo(deleteDialog);
				} else if (item instanceof LinkNode) {
					ScreenStack.push(Main.display.getCurrent());
					confirmDeleteBookmark();
				}
			}
			item = null;
		} else if ("clear_type".equals(action)) {
			// On the positive answer, dialog_clear resets the whole storage to its defaults.
			deleteDialog.setBody("You sure you want to delete all of it?");
			deleteDialog.setId("dialog_clear");
			showYesNo(deleteDialog);
		} else if ("create_type".equals(action)) {
			// Type 0 opens the folder form with an empty name field for a new folder.
			openFolderForm(0, "");
		} else if ("moveup_type".equals(action)) {
			moveItem(true);
		} else if ("movedown_type".equals(action)) {
			moveItem(false);
		} else if ("create_bookmark".equals(action)) {
			currentFolder = Strings.ROOT;
			newBookmark();
		}
	}

	/**
	 * Builds the folder form on first use and reuses it later; only the first build takes the name
	 * through the TextField constructor, later calls set it with setString. Then it pushes the
	 * current screen and shows the form.
	 */
	private void openFolderForm(int type, String folderName) {
		folderFormType = type;
		
		if (folderForm == null) {
			folderForm = new Form("");
			if (nameField == null) {
				nameField = new TextField("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", folderName, 100, TextField.ANY);
			}
			folderForm.append(nameField);
			if (okCommand == null) {
				okCommand = new Command("\u041e\u043a", Command.OK, 0);
			}
			if (cancelCommand == null) {
				cancelCommand = new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.CANCEL, 0);
			}
			folderForm.addCommand(okCommand);
			folderForm.addCommand(cancelCommand);
			folderForm.setCommandListener(this);
		} else {
			nameField.setString(folderName);
		}

		// folderFormType 0 creates a folder and 1 renames one, and commandAction branches on the same
		// values.
		if (folderFormType == 0) {
			folderForm.setTitle("\u041f\u0430\u043f\u043a\u0430");
		} else if (folderFormType == 1) {
			folderForm.setTitle("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c");
		}
		ScreenStack.push(Main.display.getCurrent());
		Main.display.setCurrent(folderForm);
	}

	/**
	 * Moves a root bookmark one place within the Strings.ROOT collection; this acts only on
	 * LinkNode rows in the folder list. After a successful move the list is rebuilt without
	 * drawing, and the focus goes to the row nearest the old index.
	 */
	private void moveItem(boolean up) {
		ListItem listNode = getInstance().getFocusedItem();
		if (listNode.isSelectable() && listNode instanceof LinkNode) {
			LinkNode linkNode = (LinkNode) listNode;
			String url = linkNode.getUrl();
			if (state == 9) {
				currentFolder = Strings.ROOT;
				// The index is taken before the rebuild because showFolders replaces every row.
				int linkIndex = bookmarkList.indexOf(listNode);
				boolean ok = moveInFolder(url, up);
				if (ok) {
					suppressRefresh = true;
					showFolders(storage.getCollections());
					suppressRefresh = false;
					int size = bookmarkList.size();
					ListItem ln = null;
					// Walks away from the old position and selects the nearest item whose
					// isSelectable() is true. If there is none, the walk ends on the first item (up)
					// or the last item (down).
					if (up) {
						// If the line breaks are not selectable, the walk lands on the bookmark
						// that now holds the neighbouring slot, which is the one just moved.
						for (int i = linkIndex - 1; i >= 0; i--) {
							ln = bookmarkList.get(i);
							if (ln.isSelectable()) {
								break;
							}
						}
					} else {
						for (int j = linkIndex + 1; j < size; j++) {
							ln = bookmarkList.get(j);
							if (ln.isSelectable()) {
								break;
							}
						}
					}
					// lay the rebuilt list out before the focus scrolls to its row
					refresh();
					if (ln != null) {
						ln.focus();
					}
					ln = null;
				}
			}
		}
		listNode = null;
	}
	
	/**
	 * Asks the currentFolder collection to move the bookmark and changes storage order only when
	 * the collection reports a move. Returns false for an empty address or when the bookmark or
	 * collection is not found.
	 */
	private boolean moveInFolder(String url, boolean up) {
		if (url != null && url.length() > 0) {
			Bookmark bookmark = storage.findItem(url);
			Collection coll = storage.findCollectionByName(currentFolder);
			if (coll != null && bookmark != null) {
				boolean ok;
				if (up) {
					ok = coll.moveUp(bookmark);
				} else {
					ok = coll.moveDown(bookmark);
				}
				if (ok) {
					storage.moveItem(bookmark, up);
				}
				coll = null;
				bookmark = null;
				return ok;
			}
		}
		return false;
	}
	
	/**
	 * Checks run in this order: folders, name, address, then creation; the first failure shows its
	 * message and returns false. folders is null when no box is ticked, because getSelectedFolders
	 * returns null then.
	 */
	boolean validateBookmark(String name, String url, String[] folders, int exchange) {
		if (folders == null) {
			Main.getInstance().showMessage("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u0430\u043f\u043a\u0443 \u0434\u043b\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f!", null, true);
			return false;
		} else if (name == null || name.length() == 0) {
			Main.getInstance().showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0438!", null, true);
			return false;
		} else if (url == null || url.length() == 0) {
			Main.getInstance().showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0438!", null, true);
			return false;
		} else {
			if (!createBookmark(name, url, folders, exchange)) {
				Main.getInstance().showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u0442\u044c! \u0417\u0430\u043a\u043b\u0430\u0434\u043a\u0430 \u0441 \u044d\u0442\u0438\u043c \u0430\u0434\u0440\u0435\u0441\u043e\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", null, true);
				return false;
			}
		}
		return true;
	}

	/**
	 * A new address makes a new bookmark, which is added to storage even with no folders and
	 * returns true. A stored bookmark with status 2 is reused: it is unlinked, set to status 3 and
	 * given the new fields, and counts as created only if folders are given. A stored bookmark
	 * with any other status returns false.
	 */
	boolean createBookmark(String name, String url, String[] folders, int exchange) {
		Collection coll;
		boolean created = false;
		Bookmark bookmark = storage.findItem(url);
		if (bookmark != null) {
			// a removed bookmark with the same address is reused
			if (bookmark.getStatus() == 2) {
				storage.unlinkItem(bookmark);
				bookmark.setStatus(3);
				bookmark.setName(name);
				bookmark.setTimestamp(System.currentTimeMillis());
				bookmark.setExchange(exchange);
				if (folders != null && folders.length > 0) {
					// link with bookmark in new folders
					for (int i = 0, j = folders.length; i < j; i++) {
						coll = storage.findCollectionByName(folders[i]);
						bookmark.addCollection(coll);
						coll.addBookmark(bookmark);
					}
					created = true;
				}
			}
		} else {
			bookmark = new Bookmark();
			bookmark.setUrl(url);
			bookmark.setName(name);
			bookmark.setTimestamp(System.currentTimeMillis());
			// use exchange option
			bookmark.setExchange(exchange);
			if (folders != null && folders.length > 0) {
				// link with bookmark in new folders
				for (int i = 0, j = folders.length; i < j; i++) {
					coll = storage.findCollectionByName(folders[i]);
					bookmark.addCollection(coll);
					coll.addBookmark(bookmark);
				}
			}
			storage.addItem(bookmark);
			created = true;
		}
		coll = null;
		bookmark = null;
		return created;
	}

	/**
	 * Rejects an empty name and a name already used by a collection, each with a message.
	 * Otherwise it adds a collection whose id comes from storage.nextCollectionId().
	 */
	boolean createFolder(String name) {
		if (name == null || name.length() == 0) {
			Main.getInstance().showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u0430\u043f\u043a\u0438!", null, true);
			return false;
		} else {
			Collection col = storage.findCollectionByName(name);
			if (col != null) {
				Main.getInstance().showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u0442\u044c! \u041f\u0430\u043f\u043a\u0430 \u0441 \u0442\u0430\u043a\u0438\u043c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", null, true);
				return false;
			}
			col = new Collection();
			col.setName(name);
			col.setId(storage.nextCollectionId());
			storage.addCollection(col);
			col = null;
			return true;
		}
	}
	
	/**
	 * Example: flags [true, false, true] with collection names [A, B, C] gives {"A", "C"}; no
	 * ticked flag gives null. This relies on the names keeping the order they had when the form
	 * was filled.
	 */
	private String[] getSelectedFolders(int size, boolean[] flags) {
		Vector selectedValues = new Vector();
		for (int i = 0; i < size; i++) {
			if (flags[i]) {
				selectedValues.addElement(String.valueOf(i));
			}
		}
		String[] values = null;
		int count = selectedValues.size(); 
		if (count > 0) {
			values = new String[count];
			String[] folderNames = storage.getCollectionNames();
			for (int i = 0; i < count; i++) {
				values[i] = folderNames[Integer.parseInt((String)selectedValues.elementAt(i))];
			}
		}
		selectedValues = null;
		return values;
	}
	
	/**
	 * The argument is not read; the form is filled from editedName, editedUrl and editedExchange.
	 */
	private void editBookmark(Bookmark bookmark) {
		openBookmarkForm(2, editedName, editedUrl, editedExchange);
	}

	/**
	 * When editing, each form entry whose name matches one of the bookmark's collections (ids
	 * turned into names through storage) is ticked. With a null bookmark, the entries named like
	 * currentFolder are ticked instead.
	 */
	private void markSelectedFolders(Bookmark bookmark, String[] folders, int size) {
		if (bookmark != null) { // if editing, mark selected before open
			String[] systemIds = bookmark.getCollectionIds();
			if (systemIds == null) return;
			String[] oldFolders = new String[systemIds.length];
			int l = oldFolders.length;
			if (l > 0) {
				for (int i = 0; i < oldFolders.length; i++) {
					oldFolders[i] = storage.getCollection(systemIds[i]).getName();
				}
				// select old folders
				if (size > 0) {
					for (int i = 0; i < l; i++) {
						for (int j = 0; j < size; j++) {
							if (folders[j].equals(oldFolders[i])) {
								selectedFlags[j] = true;
							}
						}
					}
				}
			}
		} else {
			// mark the current folder
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (folders[i].equals(currentFolder)) {
						selectedFlags[i] = true;
					}
				}
			} else {
				selectedFlags[0] = true;//0 - index of first folder
			}
		}
	}
	
	/**
	 * An address starting with '#' is cleared before the form opens as type 0 with the edited
	 * fields.
	 */
	public void onSubmit() {
		if (editedUrl.length() > 0 && editedUrl.charAt(0) == '#') {
			editedUrl = ""; 
		}
		openBookmarkForm(0, editedName, editedUrl, editedExchange);
	}

	/**
	 * A new bookmark starts with a fixed default name, an empty address and exchange 0.
	 */
	void newBookmark() {
		openBookmarkForm(1, "\u0411\u0435\u0437\u0020\u043D\u0430\u0437\u0432\u0430\u043D\u0438\u044F","", 0);
	}
	
	/**
	 * Does nothing when storage returns no collection names. For types 0 and 1 the first folder is
	 * ticked; type 2 ticks the bookmark's own folders. On later opens the folder choice is
	 * refilled from the current names, so its indexes line up with the new selectedFlags.
	 */
	private void openBookmarkForm(int type, String name, String url, int exchange) {
		formType = type;
		String[] folders = storage.getCollectionNames();
		if (folders != null) {
			int size = folders.length;
			//
			selectedFlags = new boolean[size];
			//
			if (formType == 0 || formType == 1) {
				selectedFlags[0] = true; // the first folder
			} else if (formType == 2) {
				// The edited bookmark, found by its address, ticks the folders it is in.
				markSelectedFolders(storage.findItem(url), folders, size);
			}
			//
			if (bookmarkForm == null) {
				bookmarkForm = new Form("\u0417\u0430\u043A\u043B\u0430\u0434\u043A\u0430");
				if (folderChoice == null) {
					folderChoice = new ChoiceGroup("\u041F\u0430\u043F\u043A\u0430\u0020:", Choice.MULTIPLE, folders, null);
				}
				folderChoice.setSelectedFlags(selectedFlags);
				if (bookmarkNameField == null) {
					bookmarkNameField = new TextField("\u041D\u0430\u0437\u0432\u0430\u043D\u0438\u0435\u0020:", name, 100, TextField.ANY);
				}
				if (addressField == null) {
					addressField = new TextField("\u0410\u0434\u0440\u0435\u0441\u0020:", url, 750, TextField.URL);
				}
				if (exchangeChoice == null) {
					exchangeChoice = new ChoiceGroup("\u041E\u0431\u043C\u0435\u043D\u0020:", Choice.EXCLUSIVE, exchangeOptions, null);
				}
				// The exchange value is used directly as the option index, so only 0 and 1 fit
				// exchangeOptions.
				exchangeChoice.setSelectedIndex(exchange, true);
				
				if (okCommand == null) {
					okCommand = new Command("\u041e\u043a", Command.OK, 0);
				}
				if (cancelCommand == null) {
					cancelCommand = new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.CANCEL, 0);
				}
	
				bookmarkForm.append(folderChoice);
				bookmarkForm.append(bookmarkNameField);
				bookmarkForm.append(addressField);
				bookmarkForm.append(exchangeChoice);
				// add commands
				bookmarkForm.addCommand(okCommand);
				bookmarkForm.addCommand(cancelCommand);
				bookmarkForm.setCommandListener(this);
			} else {
				folderChoice.deleteAll();
				int l = folders.length;
				for (int i = 0; i < l; i++) {
					folderChoice.insert(i, folders[i], null);
				}
				folderChoice.setSelectedFlags(selectedFlags);
				bookmarkNameField.setString(name);
				addressField.setString(url);
				exchangeChoice.setSelectedIndex(exchange, true);
			}
	
			ScreenStack.push(Main.display.getCurrent());
			Main.display.setCurrent(bookmarkForm);
		}
	}

	/**
	 * A focused folder row sets currentFolder to its text, finds the collection by the row's
	 * collection id and shows its bookmarks. A focused link only deactivates the window.
	 */
	void openCurrentFolder() {
		ListItem item = getFocusedItem();
		if (item.isSelectable() && item instanceof TextNode && !(item instanceof LinkNode)) {
			TextNode folderNode = (TextNode) item;
			currentFolder = folderNode.getText(); 
			String id = folderNode.getCollectionId();
			Collection coll = storage.getCollection(id);
			Bookmark bookmarks[] = coll.getBookmarks();
			showBookmarks(bookmarks);
			folderNode = null;
			coll = null;
			bookmarks = null;
		}
		if (item.isSelectable() && item instanceof LinkNode) {
			setActive(false);
		}
		item = null;
	}

	/**
	 * Answered through handleCommand(CommandEvent) under the id aldeleteBookmark.
	 */
	private void confirmDeleteBookmark() {
		deleteDialog.setTitle("\u0423\u0434\u0430\u043B\u0435\u043D\u0438\u0435");
		deleteDialog.setBody("\u0423\u0434\u0430\u043B\u0438\u0442\u044C \u0437\u0430\u043A\u043B\u0430\u0434\u043A\u0443?");
		deleteDialog.setId("aldeleteBookmark");
		showYesNo(deleteDialog);
	}

	/**
	 * Under the id aldeleteAllBookmark, the positive answer empties currentFolder through
	 * deleteFolder.
	 */
	private void confirmDeleteAll() {
		deleteDialog.setTitle("\u0423\u0434\u0430\u043B\u0435\u043D\u0438\u0435");
		deleteDialog.setBody("cw Sure to delete all my bookmarks?");
		deleteDialog.setId("aldeleteAllBookmark");
		showYesNo(deleteDialog);
	}

	/**
	 * Registers this window as listener, so the answers come back through
	 * handleCommand(CommandEvent) while the dialog is the current MainCanvas screen.
	 */
	private void showYesNo(InfoForm dialog) {
		dialog.setLeftLabel("\u0414\u0430");
		dialog.setRightLabel("\u041D\u0435\u0442\u0020");
		dialog.setListener(this);
		dialog.onShow();
	}

	/**
	 * No listener is set here, and the message carries a timeout of 4000.
	 */
	private void showInfo(String text) {
		infoDialog.setTitle("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F");
		infoDialog.setBody(text);
		infoDialog.setTimeout(4000);
		infoDialog.setRightLabel("\u041E\u043A");
		infoDialog.setLeftLabel("\u041E\u0442\u043C\u0435\u043D\u0430");
		infoDialog.onShow();
	}

	// handle commands here. Commands from dialogs as well.
	public void handleCommand(CommandEvent e) {
		// Dialog
		if (MainCanvas.getInstance().getCurrent() instanceof InfoForm) {
			InfoForm dialog = (InfoForm) MainCanvas.getInstance().getCurrent();
			String dialogId = dialog.getId();
			String commandName = e.getCommand();
			
			if("dialog_clear".equals(dialogId)) {
				if (commandName.equals("openmenu")) {
					storage.resetToDefaults();
					showFolders(storage.getCollections());
				} if(commandName.equals("\u041d\u0435\u0442\u0020")) {
					Main.display.setCurrent(ScreenStack.pop());
				}
			} else if("dialog_del".equals(dialogId)) {
				if (commandName.equals("openmenu")) {
					ListItem item = getInstance().getFocusedItem();
					if (item.isSelectable()) {
						if (item instanceof TextNode) {
							// For a folder row, the text is the folder's title as shown in
							// showFolders.
							currentFolder = ((TextNode) item).getText();
							// The folder row's text is used as a title to find the collection, and
							// the collection is removed by its id.
							Collection folder = storage.findCollectionByName(currentFolder);
							String id = folder.getId();
							storage.removeCollection(id);
							showFolders(storage.getCollections());
						}
					}
				}
				if (commandName.equals("\u041d\u0435\u0442\u0020")) {
					Main.display.setCurrent(ScreenStack.pop());
				}
			} else if ("aldeleteBookmark".equals(dialogId)) {
				if (commandName.equals("openmenu")) {
					ListItem item = getInstance().getFocusedItem();
					String url;
					if (item.isSelectable()) {
						if (item instanceof LinkNode) {
							url = ((LinkNode) item).getUrl();
							// In the folder list the link belongs to the root collection, so that
							// collection is unlinked and the folder list redrawn.
							if (state == 9) {
								currentFolder = Strings.ROOT;
								unlinkBookmark(currentFolder, url);
								showFolders(storage.getCollections());
							} else {
								unlinkBookmark(currentFolder, url);
								// The bookmarks of the folder being viewed are shown again after
								// the unlink.
								showBookmarks(storage.findCollectionByName(currentFolder).getBookmarks());
							}
						}
					}
				} else { 
					Main.display.setCurrent(ScreenStack.pop());
				}
			} else if("aldeleteAllBookmark".equals(dialogId)) {
				if (commandName.equals("openmenu")) {
					deleteFolder(currentFolder);
					showBookmarks(storage.findCollectionByName(currentFolder).getBookmarks());
				} else {
					Main.display.setCurrent(ScreenStack.pop());
				}				
			} else if("openbookmark".equals(dialogId)) {
				if (commandName.equals("openmenu")) {
					showFolders(storage.getCollections());
				}
			}
		} else {
			String name = e.getCommand(); // command name
			int selectedCommand;
			try {
				// Names that are not numbers become -1, so only a numeric name reaches the
				// selectedCommand checks in handleCommand(String, int).
				selectedCommand = Integer.parseInt(name.trim());
			} catch (Exception ee) {
				selectedCommand = -1;
			}
			if ("openmenu".equals(name)) {
				onOpenMenu(e);
			} else if ("rightbutton".equals(name)) {
				restoreState();
				// Going back puts openmenu back on the menu soft command.
				screen.getMenuCommand().setCommand("openmenu");
				System.gc();
			} else {
				screen.getNavCommand().setLabel("\u041d\u0430\u0437\u0430\u0434");
				if (state == 9) {
					handleTypeAction(name);
				} else if (state == 1) {
					handleCommand(name, selectedCommand);
				}
			}
		}
	}

	// Midlet commands
	
	public void commandAction(Command c, Displayable d) {

		// The forms are told apart by the displayable, and the buttons by the label strings used
		// when okCommand and cancelCommand were made.
		String label = c.getLabel();
		if (d == bookmarkForm) {
			// new bookmark
			if (formType == 1) {
				if (label.equals("\u041e\u043a")) {
					String name;
					String url;
					int exchange;
					name = bookmarkNameField.getString();
					url = addressField.getString();
					exchange = exchangeChoice.getSelectedIndex();
					
					// The read-back array has one entry per choice entry, because selectedFlags
					// was sized from the same name list that filled folderChoice.
					boolean[] flags = new boolean[selectedFlags.length];
					folderChoice.getSelectedFlags(flags);
					String[] folders = getSelectedFolders(selectedFlags.length, flags);
					
					if (!validateBookmark(name, url, folders, exchange)) {
						return; 
					}
					// refresh and pop
					if (Strings.ROOT.equals(currentFolder)) {
						showFolders(storage.getCollections());
					} else {
						showBookmarks(storage.findCollectionByName(currentFolder).getBookmarks());
					}
					Main.display.setCurrent(ScreenStack.pop());
					this.showInfo("Закладка успешно создана!");
				} else {
					Main.display.setCurrent(ScreenStack.pop());
				}
			} else if (formType == 0) {
				// The entered values are stored back into the edited fields before validation. The
				// list is not redrawn here.
				if (label.equals("\u041e\u043a")) {
					int size = selectedFlags.length;
					boolean[] flags = new boolean[size];
					folderChoice.getSelectedFlags(flags);
					String[] folders = getSelectedFolders(size, flags);

					String name = bookmarkNameField.getString();
					editedName = name;
					String url = addressField.getString();
					editedUrl = url;
					int exchange = exchangeChoice.getSelectedIndex();
					editedExchange = exchange;
					
					if (!validateBookmark(name, url, folders, exchange)) {
						return; 
					}
					
					Main.display.setCurrent(ScreenStack.pop());
					this.showInfo("Закладка успешно сохранена!");
				} else {
					Main.display.setCurrent(ScreenStack.pop());
				}
			} else if (formType == 2) {
				if (label.equals("\u041e\u043a")) {
					int size = selectedFlags.length;
					boolean[] flags = new boolean[size];
					folderChoice.getSelectedFlags(flags);

					String name = bookmarkNameField.getString();
					String url = addressField.getString();
					int exchange = exchangeChoice.getSelectedIndex();
					
					// The name is trimmed before its check, but the address is checked only for
					// being empty.
					if (name.trim().length() == 0) {
						Main.getInstance().showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0438!", null, true);
						return; 
					}
					if (url.length() == 0) {
						Main.getInstance().showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0438!", null, true);
						return; 
					}
					String[] folders = getSelectedFolders(size, flags);
					// The stored bookmark is found by the address it had when editing started, not
					// by the one just typed.
					Bookmark bookmark = storage.findItem(editedUrl);
					// With the same address, the bookmark's links are dropped and rebuilt from the
					// ticked folders. With none ticked it goes to the collection with id "0", and
					// status 3 is set only when folders were ticked.
					if (editedUrl.equals(url)) {
						storage.unlinkItem(bookmark);
						// drop all associations and relink with selected
						if (folders != null && folders.length > 0) {
							Collection coll;
							for (int i = 0, j = folders.length; i < j; i++) {
								coll = storage.findCollectionByName(folders[i]);
								bookmark.addCollection(coll);
								coll.addBookmark(bookmark);
							}
							bookmark.setStatus(3);
						} else { // lump with the root
							Collection coll = storage.getCollection("0"); // ROOT
							bookmark.addCollection(coll);
							coll.addBookmark(bookmark);
						}
					} else {
						// another bookmark with the new address is refused, as for a new one
						Bookmark other = storage.findItem(url);
						// Example: editing A to address B while B is stored with status 2 goes on.
						// A is marked 2, and the B bookmark is reused with status 3 and linked to
						// the ticked folders.
						if (other != null && other.getStatus() != 2) {
							Main.getInstance().showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u0442\u044c! \u0417\u0430\u043a\u043b\u0430\u0434\u043a\u0430 \u0441 \u044d\u0442\u0438\u043c \u0430\u0434\u0440\u0435\u0441\u043e\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", null, true);
							return;
						}
						// mark existing as removed
						storage.unlinkItem(bookmark);
						bookmark.setStatus(2);
						bookmark.setTimestamp(System.currentTimeMillis());
						
						// create new bookmark...
						{
							// a removed bookmark with the new address is reused, as createBookmark does
							bookmark = other != null ? other : new Bookmark();
							storage.unlinkItem(bookmark);
							// A bookmark made fresh here gets status 1, and a reused one gets
							// status 3.
							bookmark.setStatus(other != null ? 3 : 1);
							bookmark.setUrl(url);
							if (folders != null && folders.length > 0) {
								Collection coll;
								for (int i = 0, j = folders.length; i < j; i++) {
									coll = storage.findCollectionByName(folders[i]);
									bookmark.addCollection(coll);
									coll.addBookmark(bookmark);
								}
							} else { // lump with the root
								Collection coll = storage.getCollection("0"); // ROOT
								bookmark.addCollection(coll);
								coll.addBookmark(bookmark);
							}
							storage.addItem(bookmark);
						}
					}
					// Name, timestamp and exchange go to whichever bookmark the branch above left
					// in the variable.
					bookmark.setName(name);
					bookmark.setTimestamp(System.currentTimeMillis());
					bookmark.setExchange(exchange);
					
					if (state == 9) {
						showFolders(storage.getCollections());
					} else {
						showBookmarks(storage.findCollectionByName(currentFolder).getBookmarks());
					}
					bookmark = null;
					Main.display.setCurrent(ScreenStack.pop());
				} else if (label.equals("\u041e\u0442\u043c\u0435\u043d\u0430")) {
					Main.display.setCurrent(ScreenStack.pop());
				}
			}
		} else if (d == folderForm) {
			// new Folder
			if (folderFormType == 0) {
				// A rejected name leaves the form open; createFolder has already shown the reason.
				if (label.equals("\u041e\u043a")) {
					String name = nameField.getString();
					if (!createFolder(name)) {
						return;
					}
					showFolders(storage.getCollections());
					Main.display.setCurrent(ScreenStack.pop());
				}
				if (label.equals("\u041e\u0442\u043c\u0435\u043d\u0430")) {
					Main.display.setCurrent(ScreenStack.pop());
				}
				// rename of folder
			} else if (folderFormType == 1) {
				if (label.equals("\u041e\u043a")) {
					String name = nameField.getString();
					// An unchanged name just closes the form. An empty one after trimming, or one
					// already used by another collection, shows a message and keeps the form open.
					if (name != null) {
						if (name.equals(currentFolder)) {
							Main.display.setCurrent(ScreenStack.pop());
						} else {
							if (name.trim().length() == 0) {
								Main.getInstance().showMessage("Bookmark name can not be empty", null, true);
								return;
							}
							Collection col = storage.findCollectionByName(name);
							if (col != null) {
								Main.getInstance().showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u0442\u044c! \u041f\u0430\u043f\u043a\u0430 \u0441 \u0442\u0430\u043a\u0438\u043c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", null, true);
								return;
							}
							// currentFolder holds the title taken from TextNode.getText() when the
							// edit started.
							storage.findCollectionByName(currentFolder).setName(name);
							showFolders(storage.getCollections());
							Main.display.setCurrent(ScreenStack.pop());
						}
					}
				}
				if (label.equals("\u041e\u0442\u043c\u0435\u043d\u0430")) {
					Main.display.setCurrent(ScreenStack.pop());
				}
			}
		}
		System.gc();
	}
	
	
	/**
	 * Keys 14 and 15 act only on the press. Fire in a folder's list consumes the press, and on a
	 * link it also deactivates the window. Fire in the folder list opens the focused folder for
	 * any event code.
	 */
	public void handleKey(KeyEvent e) {
		int key = e.getKeyCode();
		// The soft keys act on the press only; their release reaches this window as well.
		if ((key == 14 || key == 15) && e.getCode() != KeyEvent.PRESSED) {
			return;
		}
		// Keys 14 and 15 are passed on as the commands of the menu and the nav soft commands. In
		// the folder list, any fire key event opens the selected folder.
		if (key == 14) {
			handleCommand(new CommandEvent(screen.getMenuCommand(), screen.getMenuCommand().getCommand()));
		} else if (key == 15) {
			handleCommand(new CommandEvent(screen.getNavCommand(), screen.getNavCommand().getCommand()));
		} else if (key == Canvas.FIRE) {
			ListItem item = e.getItem();
			int code = e.getCode();
			if (state == 1) {
				if (code == KeyEvent.PRESSED) {
					if (item instanceof LinkNode) {
						setActive(false);
					} 
					e.consume();
				}
			} else if (state == 9) { 
				openCurrentFolder();
				screen.getNavCommand().setLabel("\u041d\u0430\u0437\u0430\u0434");
			}
		}
	}
	
	/**
	 * Pointer and layout events are ignored by this window.
	 */
	public void onPointerEvent(KeyEvent e) {}

	public void onLayoutEvent(KeyEvent e) {
	}
}
