/*
 * One parsed subscription node: its display tag and the outbound JSON handed to the core.
 */
package app.kernel;

import org.json.JSONObject;

public final class ProxyNode {
    public final String tag;
    public final JSONObject json;

    public ProxyNode(String tag, JSONObject json) {
        this.tag = tag;
        this.json = json;
    }
}
