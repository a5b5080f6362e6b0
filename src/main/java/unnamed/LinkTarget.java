package unnamed;

import java.util.Vector;

/**
 * Where a WML go or an HTML form sends its fields: the address, the method and the name/value
 * pairs, whose "$(name)" references take the page's variables when it is submitted.
 */
public class LinkTarget {

    private String url;
    private String method;
    private String name;
    private Page page;
    private final Vector params = new Vector();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCharset(String charset) {
    }

    public void setEnctype(String enctype) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /** Adds a field; the same name and value again (the buttons of a radio group) adds nothing. */
    public void addParam(String name, String value) {
        for (int i = 0; i < params.size(); i++) {
            String[] pair = (String[]) params.elementAt(i);
            if (pair[0].equals(name) && pair[1].equals(value)) {
                return;
            }
        }
        if (name != null) {
            params.addElement(new String[] {name, value == null ? "" : value});
        }
    }

    /** Sends the fields to the address, by GET in the query or by POST in the body. */
    public void submit() {
        Page target = page != null ? page : UrlResolver.currentPage();
        StringBuffer query = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            String[] pair = (String[]) params.elementAt(i);
            if (i > 0) {
                query.append('&');
            }
            query.append(UrlEncoder.encode(pair[0])).append('=')
                    .append(UrlEncoder.encode(target.substitute(pair[1])));
        }
        String address = UrlResolver.resolve(target, target.substitute(url == null ? "" : url));
        if ("post".equals(method == null ? null : method.toLowerCase())) {
            target.navigate(address, query.toString(), false);
        } else {
            if (query.length() > 0) {
                address = address + (address.indexOf('?') < 0 ? '?' : '&') + query;
            }
            target.navigate(address, null, false);
        }
    }
}
