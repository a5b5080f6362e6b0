/*
 * Builds and drives a single shared row of app tabs. refresh() reloads registry entries into
 * TabItem children, loads the theme images and sets the side padding so the tabs fit the screen.
 * Each Page keeps its chosen tab in tabs[page.index], and openTab moves the selected flag from the
 * old activeTab to that tab. LEFT and RIGHT keys wrap around the row, moving tabs that overflow
 * the screen into and out of tabStack. loadPage inflates an entry's stored page data when needed
 * and restores it into a page. paintTabBar builds the bar background once and draws the selection
 * marker over the active tab.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Горизонтальная полоса вкладок приложения.
 *
 * <p><b>Архитектура:</b> наследуется от {@link Container}
 * и управляет фокусом при переключении вкладок.
 * <p>При превышении ширины экрана вкладки смещаются,
 * скрытые элементы сохраняются в стеке {@link #tabStack} и
 * возвращаются при переходе обратно к началу списка.
 */


public class AppTabBar extends Container{

	private static AppTabBar instance;
	/**
	 * Currently selected tab. Its selected flag is the only one set to true.
	 */
	private ListItem activeTab;
	/**
	 * savedTab, savedState and restorePending together hold the page snapshot taken in
	 * onTabPressed. The DOWN key clears all three.
	 */
	private ListItem savedTab;
	private byte[] savedState;
	private boolean restorePending;
	/**
	 * Drawn at the active tab's x position on every paint.
	 */
	public static Image selectImage;
	private Image leftImage;
	/**
	 * Cached background of the bar. Null means the next paint rebuilds it.
	 */
	private Image barImage;
	private Image tabBgImage;
	/**
	 * Also sets the width of each tab slot in updateLayout.
	 */
	private int tabSpacing = 10;
	/**
	 * One slot per page index, 0 to 2. Each slot holds the tab last chosen for that page.
	 */
	private TabItem[] tabs;
	/**
	 * Tabs removed from the left end while scrolling right. Because it is last in, first out,
	 * popping each one to index 0 restores the original order.
	 */
	private Stack tabStack;
	private boolean darkMode;
	/**
	 * One folder shared by every page. showBookmarks detaches it and re-adds it.
	 */
	private static FolderNode bookmarks;


	public AppTabBar() {
		super(new FlowLayout());
		getLayout().setPadding(9, 9, 0, 0);
		getLayout().setSpacing(tabSpacing);
		getLayout().mode = 2;
		getLayout().anchor = 0;
		setItemHeight(22);
		tabStack = new Stack();
		tabs = new TabItem[3];
	}

	public static AppTabBar getInstance() {
		if (instance == null) instance = new AppTabBar();
		return instance;
	}

	/**
	 * The registry is reset before loadTabs reads from it. The images are loaded before
	 * updateLayout so that leftImage's size can set the padding and the item height.
	 */
	public void refresh() {
		AppRegistry.getInstance().reset();
		loadTabs();
		darkMode = DisplayState.nightMode;
		loadImages(darkMode ? 1 : 0);
		updateLayout();
	}

	/**
	 * Each tab takes a slot of tabSpacing plus 24 px. When the slots together are wider than the
	 * screen, the side padding becomes the edge image width plus half of what is left after
	 * fitting whole slots between the edges. For example, width 240, margin 9 and slot 34 give
	 * free 222 and six slots using 204, so 18 px are left and pad is 9 + 9 = 18.
	 */
	private void updateLayout() {
		int margin = 0;
		if (leftImage != null) {
			margin = leftImage.getWidth();
			setItemHeight(leftImage.getHeight() + 1);
		}

		MainCanvas screen = MainCanvas.getInstance();
		int screenWidth = 0;
		int tabWidth = 24;
		// The method returns early when the canvas reports a width that is not positive. With no
		// canvas at all, the width stays 0.
		if (screen != null && (screenWidth = screen.getWidth()) <= 0) return;

		int slot = tabSpacing + tabWidth;
		if (itemCount * slot > screenWidth) {
			int free = screenWidth - margin * 2;
			int pad = margin + ((free - (free / slot) * slot) >> 1);
			getLayout().setPadding(pad, pad, 0, 0);
		}
	}

	/**
	 * A TabItem is added for each entry that has an icon and a URL. The first tab with id 1
	 * becomes the selection, and its icon height plus 4 sets the item height; otherwise items[0]
	 * is used.
	 */
	private void loadTabs() {
		int tabCount = AppRegistry.getInstance().getCount();
		if (tabCount <= 0) return;

		TabItem first = null;

		for (int i = 0; i < tabCount; i++) {
			AppEntry entry = AppRegistry.getInstance().get(i);
			if (entry != null && entry.getIcon() != null && entry.getUrl() != null) {
				TabItem tab = new TabItem();
				tab.setContent(entry.getIcon());
				tab.url = entry.getUrl();
				tab.id = entry.getId();
				add(tab);
				if (tab.id == 1 && first == null) {
					first = tab;
					setItemHeight(entry.getIcon().getHeight() + 4);
				}
			}
		}

		if (first == null) {
			first = (TabItem) items[0];
		}
		if (first != null) {
			first.selected = true;
			activeTab = first;
			// All three page slots start on the same tab.
			tabs[0] = first;
			tabs[1] = first;
			tabs[2] = first;
		}
	}

	/**
	 * Switches the page to tab id 1, then navigates to the apps anchor and records it in history.
	 */
	public void showApps(Page page) {
		if (page != null) {
			selectTab(page, 1);
			if (activeTab != null) {
				String s = "#apps:1";
				page.navigate(s, null, false);
				page.pushHistory(s);
			}
		}
	}

	/**
	 * Passes the flag to each tab's setDark before the container's own setActive.
	 */
	public void setActive(boolean active) {
		int count = itemCount;
		for (int i = 0; i < count; i++) {
			((TabItem) items[i]).setDark(active);
		}
		super.setActive(active);
	}

	/**
	 * Makes tabs[page.index] the active tab and loads its URL into the page address when the URL
	 * is non-empty. Any exception is swallowed, so a failure before the flags change leaves the
	 * state as it was.
	 */
	public void openTab(Page page) {
		try {
			if (page == null) return;
			TabItem tab = tabs[page.index];
			if (activeTab == tab) return;
			if (tab != null) {
				TabItem prev = (TabItem) activeTab;
				prev.selected = false;
				activeTab = tab;
				tab.selected = true;
				String url = tab.url;
				if (url != null && url.length() > 0) {
					page.setAddress(url);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Points the page's slot at the tab with this id and clears the old tab's highlight, then lets
	 * openTab apply the change. If no tab has the id, the slot becomes null and openTab does
	 * nothing.
	 */
	public void selectTab(Page page, int id) {
		if (page != null) {
			TabItem tab = findTab(id);
			if (tab == tabs[page.index]) return;
			tabs[page.index].setHighlighted(false);
			tabs[page.index] = tab;
			openTab(page);
		}
	}

	public TabItem findTab(int id) {
		int count = itemCount;
		ListItem[] list = items;
		if (count == 0 || list == null) return null;
		for (int i = 0; i < count; i++) {
			TabItem tab = (TabItem) list[i];
			if (tab.id == id) return tab;
		}
		return null;
	}

	/**
	 * Returns false when no entry is at that position, the page is null, the stored id differs
	 * from the requested one, or any step throws.
	 */
	public boolean loadPage(Page page, int id) {
		try {
			AppEntry entry = AppRegistry.getInstance().getAt(id);
			if (entry == null || page == null) return false;
			if (id != entry.getId()) return false;
			byte[] data = entry.getData();

			// Compressed data is inflated in 128-byte reads into a new array before it is
			// restored.
			if (entry.isCompressed()) {
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				DecompressStream decoder = new DecompressStream(stream);
				ByteArrayOutputStream inflated = new ByteArrayOutputStream();
				byte[] buffer = new byte[128];
				while (true) {
					int read = decoder.read(buffer);
					if (read == -1) break;
					inflated.write(buffer, 0, read);
				}
				data = inflated.toByteArray();
				inflated.close();
				decoder.close();
				stream.close();
			}

			// For id 1 the search fields come first. Recording history is switched off during the
			// restore, and finally turns it back on even if the restore throws. The bookmark
			// folder is added last.
			if (id == 1) {
				addSearchLinks(page);
				MainCanvas.suppressHistory = true;
				try {
					PageStore.restore(page, data);
				} finally {
					MainCanvas.suppressHistory = false;
				}
				showBookmarks(page);
			} else {
				PageStore.restore(page, data);
			}

			String s = entry.getUrl();
			if (s != null && s.length() > 0) page.setAddress(entry.getUrl());
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs only when guard(0) allows it. guard(1) is called whenever no tab can be activated.
	 */
	private void selectPrevious() {
		Page page = getCurrentPage();
		if (!page.guard((byte) 0)) return;
		int index = indexOf(activeTab);
		index--;
		if (index >= 0) {
			ListItem item = items[index];
			if (item != null) item.activate();
			else page.guard((byte) 1);
		} else {
			// Moving left from the first tab wraps around to the last one. Null slots at the end
			// are skipped first.
			int width = MainCanvas.getInstance().getWidth();
			int count = itemCount;
			while (count >= 1 && items[--count] == null) {
			}
			if (count > 0) {
				ListItem item = items[count];
				// While the last tab ends past the screen edge, the leftmost tab is pushed onto
				// tabStack and removed, and the layout is redone. count drops by one each time, so
				// after the shift it still points at the same last tab.
				for (; count > 0 && item.getX() + item.getWidth() > width;
					 item = items[--count]) {
					tabStack.push(items[0]);
					removeAt(0);
					commitLayout();
				}
				if (count > 0) item.activate();
				else page.guard((byte) 1);
			} else {
				page.guard((byte) 1);
			}
		}
	}

	/**
	 * Moving right past the last tab wraps around. Every stacked tab is reinserted at index 0, and
	 * then the first tab is activated.
	 */
	private void selectNext() {
		Page page = getCurrentPage();
		if (!page.guard((byte) 0)) return;
		int index = indexOf(activeTab);
		index++;
		if (index < itemCount) {
			items[index].activate();
		} else {
			while (!tabStack.isEmpty()) {
				insert((ListItem) tabStack.pop(), 0);
			}
			if (itemCount > 1 && items[0] != null) items[0].activate();
			else page.guard((byte) 1);
		}
	}

	private Page getCurrentPage() {
		TabSet tabSet = App.getInstance().getTabSet();
		return tabSet.getPage(tabSet.getCurrentIndex());
	}

	/**
	 * Repeated keys, and keys pressed while the bar is hidden or inactive, are consumed without
	 * any action. An exception falls back to guard(1).
	 */
	protected void handleKey(KeyEvent keyEvent) {
		if (keyEvent.isRepeat() || !isVisible() || !isActive()) {
			keyEvent.consume();
			return;
		}
		try {
			switch (keyEvent.getKeyCode()) {
				case Canvas.LEFT:
					selectPrevious();
					break;
				case Canvas.RIGHT:
					selectNext();
					break;
				case Canvas.DOWN:
					// Clears the page and drops the snapshot that onTabPressed would restore.
					getCurrentPage().clearItems();
					restorePending = false;
					savedState = null;
					savedTab = null;
					break;
				default:
					super.handleKey(keyEvent);
					break;
			}
		} catch (Exception e) {
			getCurrentPage().guard((byte) 1);
		}
		keyEvent.consume();
	}

	protected void onItemSelected(ItemEvent event) {
		// Unselect events are consumed without switching tabs.
		if (event.getType() == ItemEvent.UNSELECTED || !isActive() || !isVisible()) {
			event.consume();
			return;
		}
		TabSet tabSet = App.getInstance().getTabSet();
		Page page = tabSet.getPage(tabSet.getCurrentIndex());
		ListItem item = event.getItem();
		try {
			if (item == activeTab || item == null || activeTab == null) {
				event.consume();
				page.guard((byte) 1);
				return;
			}
			// Relays out first, so the x positions checked below are current.
			commitLayout();
			((TabItem) activeTab).selected = false;
			activeTab = item;
			((TabItem) activeTab).selected = true;
			int width = MainCanvas.getInstance().getWidth();
			// A tab within 10 px of the right edge scrolls the row by one if the last tab
			// overflows. A tab within 10 px of the left padding brings one tab back from tabStack.
			if (item.getX() + item.getWidth() > width - 10) {
				ListItem last = items[itemCount - 1];
				if (items[0] != null && last != null && last.getX() + last.getWidth() > width) {
					tabStack.push(items[0]);
					removeAt(0);
				}
			} else if (item.getX() < getLayout().leftPadding + 10 && !tabStack.isEmpty()) {
				insert((ListItem) tabStack.pop(), 0);
			}
			TabItem current = (TabItem) activeTab;
			tabs[page.index] = current;
			// Navigates to Keys.appUrlPrefix followed by the tab id.
			page.navigate("" + Keys.appUrlPrefix + current.id, null, false);
		} catch (Exception e) {
			page.guard((byte) 1);
		}
	}

	public void activate() {
		if (activeTab != null && isActive() && isVisible()) {
			activeTab.activate();
		}
	}

	/**
	 * Pressing another tab saves the current page and the old active tab, then activates the
	 * pressed one. restorePending starts true only when there is at most one tab. Pressing the
	 * active tab again restores the snapshot if a restore is pending for this tab; otherwise it
	 * moves to the next tab and marks a restore as pending.
	 */
	public void onTabPressed(ListItem item) {
		if (activeTab == item) {
			if (restorePending && item == savedTab && savedState != null) {
				PageStore.restore(getCurrentPage(), savedState);
				restorePending = false;
			} else {
				selectNext();
				restorePending = true;
			}
		} else {
			savedState = PageStore.load(getCurrentPage());
			savedTab = activeTab;
			restorePending = (itemCount <= 1);
			item.activate();
		}
	}

	public void paintTabBar(Graphics graphics) {
		// The bar is built once: tabBgImage is tiled across it, a one-pixel bottom line is drawn
		// in the theme color, and leftImage goes at the left edge. tabBgImage and leftImage are
		// dropped after use, so later paints only reuse barImage.
		if (barImage == null) {
			barImage = Image.createImage(viewWidth - 2, viewHeight);
			Graphics barGraphics = barImage.getGraphics();

			if (tabBgImage != null) {
				int tileWidth = tabBgImage.getWidth();
				int barWidth = barImage.getWidth();
				for (int i = 0; i <= barWidth; i += tileWidth) {
					barGraphics.drawImage(tabBgImage, i, 0, Graphics.LEFT | Graphics.TOP);
				}
				tabBgImage = null;
			}

			if (darkMode) {
				barGraphics.setColor(0x567C94);
			} else {
				barGraphics.setColor(0xDDDDDC);
			}
			barGraphics.drawLine(1, viewHeight - 1, viewWidth - 1, viewHeight - 1);

			if (leftImage != null) {
				barGraphics.drawImage(leftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				// правый край — та же картинка, повёрнутая на 180°
				barGraphics.drawRegion(leftImage, 0, 0, leftImage.getWidth(),
					leftImage.getHeight(), Sprite.TRANS_ROT180, viewWidth - 9, 0,
					Graphics.LEFT | Graphics.TOP);
			}

			graphics.drawImage(barImage, 1, 0, Graphics.LEFT | Graphics.TOP);
			leftImage = null;
		} else {
			graphics.drawImage(barImage, 1, 0, Graphics.LEFT | Graphics.TOP);
		}

		if (selectImage != null && activeTab != null) {
			graphics.drawImage(selectImage, activeTab.getX(), 2,
				Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Resets the page, then adds two search fields keyed "search" and "to_url". Each is 18 px
	 * narrower than the canvas and is followed by the shared line break. A missing icon leaves its
	 * field without one.
	 */
	private static void addSearchLinks(Page page) {
		page.reset();

		LineBreakNode lineBreak = LineBreakNode.getInstance();

		SearchScreen search = new SearchScreen("\u041f\u043E\u0438\u0441\u043A");
		search.setKey("search");
		search.setWidth(MainCanvas.getInstance().getWidth() - 18);
		try {
			search.setIcon(ImageLoader.load("/homepage/search.png"));
		} catch (Exception e) {
		}
		page.add(search);
		page.add(lineBreak);

		SearchScreen web = new SearchScreen("www.");
		web.setKey("to_url");
		web.setWidth(MainCanvas.getInstance().getWidth() - 18);
		try {
			web.setIcon(ImageLoader.load("/homepage/web.png"));
		} catch (Exception e) {
		}
		page.add(web);
		page.add(lineBreak);
	}

	//==================== Bookmark folder ====================

	public static void removeBookmarkFolder(Page page) {
		// Removes the folder only when it is the page's last node, so showBookmarks does not add a
		// second copy.
		int count = page.size();
		if (page.get(count - 1) instanceof FolderNode) {
			page.removeAt(count - 1);
		}
	}

	public static void showBookmarks(Page page) {
		removeBookmarkFolder(page);
		if (bookmarks == null) {
			bookmarks = new FolderNode();
			bookmarks.setTitle("\u041C\u043E\u044F \u043A\u043E\u043B\u043B\u0435\u043A\u0446\u0438\u044F");
		}
		fillBookmarks(page);
		page.add(bookmarks);
	}

	/**
	 * A null bookmark array leaves the folder untouched. An empty array clears the folder and
	 * hides it.
	 */
	private static void fillBookmarks(Page page) {
		Bookmark[] marks = page.getBookmarks();
		if (marks == null) return;

		int length = marks.length;
		bookmarks.clear();
		if (length > 0) {
			Image image = null;
			try {
				image = Image.createImage("/appicon/bookmark.png");
			} catch (IOException e) {
			}

			LineBreakNode lineBreak = LineBreakNode.getInstance();
			// At most five rows are shown; for example, 8 bookmarks give rows 1 to 5.
			int count = (length >= 5) ? 5 : length;

			for (int i = 0; i < count; i++) {
				String title = marks[i].getName();
				String url = marks[i].getUrl();

				StringBuffer buffer = new StringBuffer();
				buffer.append("     (*");
				buffer.append(i + 1);
				buffer.append(')');
				String numberText = buffer.toString();

				// Each row has an underlined link, a non-focusable label such as "(*3)" and a line
				// break. A button named "myBookMark" ends the folder.
				TextNode number = new TextNode();
				number.setFocusable(false);
				number.setText(numberText);

				LinkNode link = new LinkNode(title);
				if (image != null) link.setIcon(image);
				link.setUrl(url);
				link.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));

				bookmarks.add(link);
				bookmarks.add(number);
				bookmarks.add(lineBreak);
			}

			ButtonNode more = new ButtonNode("Больше");
			more.setName("myBookMark");
			bookmarks.add(more);
			bookmarks.add(lineBreak);
		}

		bookmarks.setVisible(bookmarks.size() > 0);
		bookmarks.refresh();
	}


	/**
	 * Mode 0 or 1 picks the file names. Each image is optional, and a load that fails leaves its
	 * field as it was.
	 */
	private void loadImages(int mode) {
		try {
			selectImage = Image.createImage("/config/select" + mode + ".png");
		} catch (Exception e) {
		}
		try {
			leftImage = Image.createImage("/config/left" + mode + ".png");
		} catch (Exception e) {
		}
		try {
			tabBgImage = Image.createImage("/config/tabbg" + mode + ".png");
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it drops every cached image, including
	 * barImage so the next paint rebuilds it, and reloads the images for the new mode.
	 */
	public void setDarkMode(boolean dark) {
		if (darkMode == dark) return;
		darkMode = dark;
		selectImage = null;
		leftImage = null;
		tabBgImage = null;
		barImage = null;
		if (dark) loadImages(1);
		else loadImages(0);
	}
}
