/*
 * Registers observers per integer id in one shared map, holding each observer at most once per id.
 */
package com.galvavex.libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the observers registered for each notification id.
 */
public class NotificationCenter {

    /**
     * Created lazily by getInstance on first use; every caller then shares it and its observer
     * map.
     */
    private static NotificationCenter instance;
    private HashMap<Integer, ArrayList<NotificationCenterDelegate>> observers = new HashMap<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        // The list for an id is made on the first registration for it; registering the same
        // observer again for that id is skipped, since contains compares with equals.
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }
}
