/* Stand-in for the NetEase IM UI kit's ContactChangedObservable: tells the registered observers of friend changes that the IM service reports. */
package com.netease.nim.uikit.api.model.contact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactChangedObservable {
    private final List<ContactChangedObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(ContactChangedObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    public void notifyFriendsChanged(List<String> added, List<String> deleted) {
        for (ContactChangedObserver o : observers) {
            if (!added.isEmpty()) {
                o.onAddedOrUpdatedFriends(added);
            }
            if (!deleted.isEmpty()) {
                o.onDeletedFriends(deleted);
            }
        }
    }
}
