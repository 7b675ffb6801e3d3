/*
 * Maps each message's contact ID to a user-chosen nickname, using a HashMap that is loaded once
 * from NickNameStorage when the singleton is built. Writes through set update the map and the
 * database together, so later map calls see them without another read. The contact ID is the
 * sender when the recipient is this user, and the recipient otherwise.
 */
package com.mivevik.dearcar.providers.nickname;

import android.app.Application;

import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.utils.ProjectUtils;

import java.util.HashMap;
import java.util.List;

public class NickNameProvider {

    private static NickNameProvider instance;
    private final NickNameStorage storage;
    private final HashMap<String, String> mappedItems;

    public static synchronized NickNameProvider getInstance(Application app) {
        if (instance == null) {
            instance = new NickNameProvider(new NickNameStorage(app));
        }
        return instance;
    }

    private NickNameProvider(NickNameStorage storage) {
        this.storage = storage;
        // The map is filled only here, so it follows the database only as changed through set.
        mappedItems = storage.getAll();
    }

    /**
     * Updates the models in place and returns the same list.
     */
    public List<MessageModel> map(List<MessageModel> items) {
        for (MessageModel pojo : items) {
            map(pojo);
        }
        return items;
    }

    /**
     * A stored mapping always wins; without one, an existing non-empty nickname is kept, and only
     * null or "" is replaced by the contact ID.
     */
    public MessageModel map(MessageModel value) {
        String contactId = ProjectUtils.isItMe(value.to_register_id)
                ? value.from_value
                : value.to_value;
        if (mappedItems.containsKey(contactId)) {
            // map
            value.setNickName(mappedItems.get(contactId));
        } else if (value.getNickName() == null || ("").equals(value.getNickName())) {
            // properly set default nick name
            // to contact ID instead of ME ID
            value.setNickName(extractDefaultNickName(value));
        }
        return value;
    }

    public void set(MessageModel model, String nickName) {
        // key the nick name by the contact's original ID
        String originalId = extractDefaultNickName(model);
        set(originalId, nickName);
        // reflect to model
        model.setNickName((nickName == null || "".equals(nickName.trim())) ? originalId : nickName);
    }

    /**
     * A null or blank nickname (e.g. "  ") deletes the mapping, so the contact falls back to its
     * ID; any other value is stored untrimmed.
     */
    public void set(String originalId, String nickName) {
        if (nickName == null || "".equals(nickName.trim())) {
            mappedItems.remove(originalId);
            storage.remove(originalId);
        } else {
            mappedItems.put(originalId, nickName);
            storage.put(originalId, nickName);
        }
    }

    public String get(String originalId) {
        return mappedItems.get(originalId);
    }

    /**
     * E.g. ("Dad", "42") gives "Dad (42)", while (null, "42") and ("42", "42") both give "42".
     */
    public static String format(String nickName, String originalId) {
        if (nickName == null) {
            nickName = originalId;
        }
        if (!nickName.equals(originalId)) {
            nickName = String.format("%s (%s)", nickName, originalId);
        }
        return nickName;
    }

    private String extractDefaultNickName(MessageModel model) {
        return ProjectUtils.isItMe(model.to_register_id)
                ? model.from_value
                : model.to_value;
    }

}
