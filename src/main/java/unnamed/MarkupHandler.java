/*
 * Turns UTF-8 markup bytes into page items with a hand-written scanner. parse walks the text and
 * sends character data to onText and each tag to startTag or endTag; comments are skipped, and
 * declarations only set the page's document type. Text gathers in the pending buffer until
 * flushText adds it to the page as one unfocusable TextNode. Open links live on the static
 * LinkStack and the attributes of the current do element in Session.instance, so each parse clears
 * both first. Elements not handled here go to the createItem and handleEnd hooks, and non-blank
 * text is also offered to handleText.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Stack;

/**
 * Reads WML 1.x and simple XHTML/HTML markup into a page. It builds the text, links, images, line
 * breaks and paragraphs itself and hands every other element to createItem, handleText and
 * handleEnd, which WmlFormBuilder fills with the form elements.
 */
public class MarkupHandler {

    /**
     * Names are wrapped in spaces so that an indexOf lookup of " name " only matches whole names;
     * for example " b " is not found inside " br ". A void tag gets endTag right after startTag,
     * so it never stays on the open stack.
     */
    private static final String VOID_TAGS = " br img input meta hr link postfield setvar timer ";
    private static final String BLOCK_TAGS = " p div tr h1 h2 h3 h4 h5 h6 table card ";
    private static final String SKIPPED_TAGS = " head script style ";

    /**
     * Text collected since the last flush; while a link is open, flushText leaves it alone, so it
     * becomes the link's label.
     */
    private final StringBuffer pending = new StringBuffer();
    /**
     * Non-null only between a title start tag and its end tag; while it is set, onText sends all
     * text here.
     */
    private StringBuffer titleText;
    /**
     * Nesting count of open skipped tags; text is dropped while it is above zero, and endTag never
     * lets it go below zero.
     */
    private int skipDepth;

    /**
     * The default adds nothing for the tag; a non-null result is attached after any pending text
     * is flushed.
     */
    public ListItem createItem(String uri, String tag, Attributes attrs, Page page) {
        return null;
    }

    /**
     * Called for each non-blank text run outside title and skipped sections, with the trimmed run;
     * the result is not used.
     */
    public ListItem handleText(char[] chars, int start, int length, Page page) {
        return null;
    }

    /**
     * Called for every end tag that endTag does not handle itself, except br.
     */
    public ListItem handleEnd(String uri, String tag, Page page) {
        return null;
    }

    /**
     * Runs at the start of each parse, before the static link and do state is cleared.
     */
    public void reset(Page page) {
    }

    /** Parses the markup (UTF-8) into the page. */
    public void parse(byte[] data, Page page) {
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset if UTF-8 is not supported.
            text = new String(data);
        }
        // Drops a leading byte-order mark so that it does not become page text.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        // Page.closePendingTag reaches flushText through this field during the parse; it is
        // cleared at the end.
        page.parser = this;
        reset(page);
        LinkStack.items.removeAllElements();
        Session.instance = null;
        // Lower-case names of the tags now open, innermost on top.
        Stack open = new Stack();
        int i = 0;
        int length = text.length();
        while (i < length) {
            if (text.charAt(i) != '<') {
                int end = text.indexOf('<', i);
                end = end < 0 ? length : end;
                onText(decode(text.substring(i, end)), page);
                i = end;
            } else if (text.startsWith("<!--", i)) {
                int end = text.indexOf("-->", i);
                i = end < 0 ? length : end + 3;
            } else {
                // Without a closing '>', the rest of the text is the tag, and i moves past the
                // end, which ends the loop.
                int end = text.indexOf('>', i);
                end = end < 0 ? length : end;
                String tag = text.substring(i + 1, end);
                i = end + 1;
                // An empty "<>" falls through to startTag with an empty name.
                char first = tag.length() > 0 ? tag.charAt(0) : ' ';
                if (first == '!' || first == '?') {
                    // A doctype such as "!DOCTYPE html PUBLIC ... XHTML ..." switches the page to
                    // html; any other declaration is skipped.
                    if (tag.toLowerCase().indexOf("xhtml") >= 0 || tag.toLowerCase().startsWith("!doctype html")) {
                        page.setDocType("html");
                    }
                } else if (first == '/') {
                    endTag(tag.substring(1).trim().toLowerCase(), open, page);
                } else {
                    // For "<br/>" the slash is cut off and the tag is closed at once; void names
                    // such as "img" are closed even without a slash.
                    boolean closed = tag.endsWith("/");
                    String name = startTag(closed ? tag.substring(0, tag.length() - 1) : tag, open, page);
                    if (closed || VOID_TAGS.indexOf(' ' + name + ' ') >= 0) {
                        endTag(name, open, page);
                    }
                }
            }
        }
        // Text after the last tag is flushed here unless a link is still open; unclosed links then
        // take the pending text as their labels.
        flushText(page);
        while (!LinkStack.items.isEmpty()) {
            endLink(page);
        }
        page.parser = null;
    }

    private String startTag(String tag, Stack open, Page page) {
        int space = 0;
        // The name ends at the first whitespace; the rest is parsed as attributes.
        while (space < tag.length() && " \t\r\n".indexOf(tag.charAt(space)) < 0) {
            space++;
        }
        String name = tag.substring(0, space).toLowerCase();
        Attributes attrs = readAttributes(tag.substring(space));
        // Every start tag is pushed, even void ones, so that endTag can find it.
        open.push(name);
        if (SKIPPED_TAGS.indexOf(' ' + name + ' ') >= 0) {
            skipDepth++;
        } else if ("title".equals(name)) {
            titleText = new StringBuffer();
        } else if ("html".equals(name)) {
            page.setDocType("html");
        } else if (BLOCK_TAGS.indexOf(' ' + name + ' ') >= 0 || "br".equals(name)) {
            // br passes true, so it adds a break even right after another break; other block tags
            // add one only when the last item is not a break.
            flushText(page);
            newLine(page, "br".equals(name));
            if ("card".equals(name)) {
                String title = attrs.get("title");
                if (title != null) {
                    page.setTitle(page.substitute(title));
                }
                // The URL the page opens when its timer delay runs out.
                if (attrs.get("ontimer") != null) {
                    page.setNextUrl(attrs.get("ontimer"));
                }
            }
        } else if ("a".equals(name) || "anchor".equals(name)) {
            flushText(page);
            // Links can nest; each pushes its own node, and its label is collected in pending
            // until endLink.
            LinkNode link = new LinkNode("");
            link.setUrl(attrs.get("href"));
            LinkStack.items.push(link);
        } else if ("do".equals(name)) {
            flushText(page);
            // Kept until the do element ends, when it labels the most recent LinkStack entry.
            Session.instance = attrs;
        } else if ("img".equals(name)) {
            addImage(attrs, page);
        } else if ("timer".equals(name)) {
            try {
                // The value is taken as tenths of a second, whereas readRefresh multiplies seconds
                // by 10; a missing or non-numeric value leaves the delay as it was, because every
                // RuntimeException is dropped.
                page.setRefreshDelay(Integer.parseInt(page.substitute(attrs.get("value")).trim()));
            } catch (RuntimeException e) {
            }
        } else if ("setvar".equals(name)) {
            // The value is stored as written, without substitution.
            page.setVariable(attrs.get("name"), attrs.get("value"));
        } else if ("meta".equals(name) && "refresh".equalsIgnoreCase(attrs.get("http-equiv"))) {
            readRefresh(attrs.get("content"), page);
        } else {
            ListItem item = createItem(null, name, attrs, page);
            if (item != null) {
                // Pending text is flushed first so that it stays ahead of the new item.
                flushText(page);
                attach(item, page);
            }
        }
        // onText reads this to tell whether text sits directly inside option, li or select.
        page.setLastTag(name);
        return name;
    }

    private void endTag(String name, Stack open, Page page) {
        // Stack.search counts from the top, starting at 1. With open [p, a, b] and b on top,
        // closing p gives 3, so b and then a are closed recursively before p is popped. A name
        // that is not open gives -1, so nothing is popped, but its end handling still runs.
        int depth = open.search(name);
        for (int k = 1; k < depth; k++) {
            endTag((String) open.peek(), open, page);
        }
        if (depth > 0) {
            open.pop();
        }
        if (SKIPPED_TAGS.indexOf(' ' + name + ' ') >= 0) {
            skipDepth = Math.max(0, skipDepth - 1);
        } else if ("title".equals(name) && titleText != null) {
            page.setTitle(titleText.toString().trim());
            titleText = null;
        } else if (BLOCK_TAGS.indexOf(' ' + name + ' ') >= 0) {
            flushText(page);
            // Like a block start, this adds no second break in a row.
            newLine(page, false);
        } else if ("a".equals(name) || "anchor".equals(name)) {
            endLink(page);
        } else if ("do".equals(name)) {
            if (Session.instance != null && !LinkStack.items.isEmpty()) {
                // The label attribute names the button, with type as the fallback;
                // Session.instance is cleared whether or not a link was there.
                LinkNode link = (LinkNode) LinkStack.items.pop();
                String label = Session.instance.get("label");
                link.setText(label != null ? label : Session.instance.get("type"));
                attach(link, page);
            }
            Session.instance = null;
        } else if (!"br".equals(name)) {
            ListItem item = handleEnd(null, name, page);
            if (item != null) {
                flushText(page);
                attach(item, page);
            }
        }
        // The enclosing tag, if any, becomes the last tag again.
        page.setLastTag(open.isEmpty() ? null : (String) open.peek());
    }

    /** Adds an item, and lets a form item publish its value as a page variable. */
    private void attach(ListItem item, Page page) {
        // The item goes into the page first, and only then is its completion or publish step
        // called.
        page.add(item);
        if (item instanceof ChoiceNode) {
            ((ChoiceNode) item).complete();
        } else if (item instanceof TextRunNode) {
            ((TextRunNode) item).publish();
        } else if (item instanceof BaseScreen) {
            ((BaseScreen) item).publish();
        }
    }

    private void endLink(Page page) {
        LinkNode link = (LinkNode) LinkStack.items.pop();
        // Pending holds the link's text, because flushText skips its work while a link is open.
        String text = pending.toString().trim();
        pending.setLength(0);
        if (text.length() == 0) {
            // A link with no text shows its address: an empty `<a href="x.wml"></a>` gets the
            // label x.wml.
            text = link.getUrl() != null ? link.getUrl() : "";
        }
        link.setText(page.substitute(text));
        // A link with neither text nor target is dropped and never attached.
        if (text.length() > 0 || link.getTarget() != null) {
            link.setFocusable(true);
            attach(link, page);
        }
    }

    private void onText(String text, Page page) {
        // The title gets the decoded text with its whitespace; endTag trims it once.
        if (titleText != null) {
            titleText.append(text);
            return;
        }
        if (skipDepth > 0) {
            return;
        }
        String last = page.getLastTag();
        String trimmed = text.trim();
        // A whitespace-only run adds a single separating space, and only when text came before it.
        if (trimmed.length() == 0) {
            if (pending.length() > 0) {
                pending.append(' ');
            }
            return;
        }
        char[] chars = trimmed.toCharArray();
        handleText(chars, 0, chars.length, page);
        // Text right after an option, li or select tag is left to handleText and is not added to
        // pending.
        if ("option".equals(last) || "li".equals(last) || "select".equals(last)) {
            return;
        }
        // Joining rules: with pending "Hello" and the run "  big\n world ", a space is added
        // first, the inner whitespace collapses, and the trailing space is kept, which gives
        // "Hello big world ".
        if (pending.length() > 0 && !endsWithSpace(pending) && isSpace(text.charAt(0))) {
            pending.append(' ');
        }
        pending.append(collapse(text.trim()));
        if (isSpace(text.charAt(text.length() - 1))) {
            pending.append(' ');
        }
    }

    /** Puts the text collected so far into the page, or into the open link. */
    void flushText(Page page) {
        if (!LinkStack.items.isEmpty()) {
            return;
        }
        String text = pending.toString().trim();
        pending.setLength(0);
        if (text.length() > 0) {
            TextNode node = new TextNode(page.substitute(text));
            node.setFocusable(false);
            page.add(node);
        }
    }

    private void newLine(Page page, boolean always) {
        // No break goes into an open link or at the very start of the page.
        if (LinkStack.items.isEmpty() && page.size() > 0
                && (always || !(page.get(page.size() - 1) instanceof LineBreakNode))) {
            page.add(LineBreakNode.getInstance());
        }
    }

    private void addImage(Attributes attrs, Page page) {
        String src = attrs.get("src");
        String alt = attrs.get("alt");
        PictureNode picture = new PictureNode();
        // A missing alt becomes an empty label.
        picture.setLabel(alt == null ? "" : alt);
        if (src != null) {
            // The picture is registered as a view of the page's image for that address, which is
            // later filled in when images load.
            page.addImage(src).views.addElement(picture);
        }
        // Inside a link the picture is not added; its alt text joins the link's label instead.
        if (LinkStack.items.isEmpty()) {
            flushText(page);
            page.add(picture);
        } else if (alt != null) {
            pending.append(alt);
        }
    }

    /** content="5; url=next.wml": the page opens next.wml after five seconds. */
    private void readRefresh(String content, Page page) {
        if (content == null) {
            return;
        }
        // Traced with "30;URL=a.wml": semicolon is 2, so "30" gives a delay of 300, and the text
        // after '=' gives a.wml as the next URL. With "10" alone, the delay is 100 and there is no
        // next URL.
        int semicolon = content.indexOf(';');
        int eq = content.indexOf('=', semicolon + 1);
        try {
            page.setRefreshDelay(Integer.parseInt(content.substring(0, semicolon < 0 ? content.length() : semicolon).trim()) * 10);
        } catch (NumberFormatException e) {
        }
        // A next URL needs both a semicolon after the first character and an '=' after it.
        if (semicolon > 0 && eq > 0) {
            page.setNextUrl(content.substring(eq + 1).trim());
        }
    }

    private Attributes readAttributes(String text) {
        Attributes attrs = new Attributes();
        int i = 0;
        int length = text.length();
        while (i < length) {
            // Names run up to '=' or whitespace and keep their case; a stray '=' with no name
            // before it is skipped.
            while (i < length && " \t\r\n".indexOf(text.charAt(i)) >= 0) {
                i++;
            }
            int start = i;
            while (i < length && "= \t\r\n".indexOf(text.charAt(i)) < 0) {
                i++;
            }
            if (i == start) {
                i++;
                continue;
            }
            String name = text.substring(start, i);
            while (i < length && " \t\r\n".indexOf(text.charAt(i)) >= 0) {
                i++;
            }
            // An attribute without a value, such as "checked", gets its own name as its value.
            String value = name;
            if (i < length && text.charAt(i) == '=') {
                i++;
                while (i < length && " \t\r\n".indexOf(text.charAt(i)) >= 0) {
                    i++;
                }
                char quote = i < length ? text.charAt(i) : ' ';
                if (quote == '"' || quote == '\'') {
                    // A quoted value runs to the matching quote, or to the end when the quote is
                    // not closed; an unquoted value ends at whitespace. Every value is
                    // entity-decoded.
                    int end = text.indexOf(quote, i + 1);
                    end = end < 0 ? length : end;
                    value = text.substring(i + 1, end);
                    i = end + 1;
                } else {
                    start = i;
                    while (i < length && " \t\r\n".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    value = text.substring(start, i);
                }
            }
            attrs.put(name, decode(value));
        }
        return attrs;
    }

    /**
     * Needs a non-empty buffer; onText checks the length first.
     */
    private static boolean endsWithSpace(StringBuffer buffer) {
        return buffer.charAt(buffer.length() - 1) == ' ';
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\n' || c == '\r' || c == '\t';
    }

    /**
     * Whitespace runs become one space, and leading and trailing whitespace is dropped; for
     * example "a \n\t b " gives "a b".
     */
    private static String collapse(String text) {
        StringBuffer out = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isSpace(c)) {
                space = true;
            } else {
                if (space) {
                    out.append(' ');
                }
                space = false;
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Replaces the character entities. */
    static String decode(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semicolon = c == '&' ? text.indexOf(';', i) : -1;
            // The ';' must come at most nine characters after the '&'; an unknown name or a bad
            // number leaves the text as written.
            if (semicolon > i && semicolon - i < 10) {
                String name = text.substring(i + 1, semicolon);
                char decoded = 0;
                if ("amp".equals(name)) {
                    decoded = '&';
                } else if ("lt".equals(name)) {
                    decoded = '<';
                } else if ("gt".equals(name)) {
                    decoded = '>';
                } else if ("quot".equals(name)) {
                    decoded = '"';
                } else if ("apos".equals(name)) {
                    decoded = '\'';
                } else if ("nbsp".equals(name)) {
                    // A non-breaking space becomes a plain space.
                    decoded = ' ';
                } else if (name.startsWith("#")) {
                    try {
                        // "&#65;" and "&#x41;" both give 'A'.
                        decoded = (char) (name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16)
                                : Integer.parseInt(name.substring(1)));
                    } catch (NumberFormatException e) {
                    }
                }
                // A result of 0 counts as not decoded, so "&#0;" stays as written.
                if (decoded != 0) {
                    out.append(decoded);
                    i = semicolon + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
