package cloud.melvono.push.entity;

import cloud.melvono.api.entity.AData;

/**
 * A push message read from its JSON text: title, content, badge, type and data.
 */
public class ANotify extends AData {

    public ANotify(String json) {
        super(json);
    }

    public String getTitle() {
        return getString("title");
    }

    public String getContent() {
        return getString("content");
    }

    public Integer getBadge() {
        return getInteger("badge");
    }

    public String getType() {
        return getString("type");
    }

    public AData getData() {
        return getData("data");
    }
}
