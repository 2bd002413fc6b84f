package com.lf.commons.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable that hands out its keys and values in the order in which the keys were first put.
 */
public class ItemMap extends Hashtable<Object, Object> {
    private final Vector<Object> order;

    public ItemMap() {
        this(10);
    }

    public ItemMap(int capacity) {
        super(Math.max(capacity, 1));
        order = new Vector<>(capacity);
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        // Hashtable holds no null values, so a null old value means the key is new. Replacing a
        // value keeps the key's first place.
        if (old == null) order.add(key);
        return old;
    }

    @Override
    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        // The key is dropped from the order only if it was in the table.
        if (old != null) order.remove(key);
        return old;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        order.clear();
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        // A copy, so an enumeration does not change with later puts and removes.
        return new Vector<>(order).elements();
    }

    @Override
    public synchronized Enumeration<Object> elements() {
        Vector<Object> values = new Vector<>(order.size());
        for (Object key : order) values.add(get(key));
        return values.elements();
    }

    /** The keys in their order, not a copy: a caller may move a key to another place in it. */
    public synchronized Vector<Object> getOrderedKeys() {
        // Adding or dropping keys through this list puts the order out of step with the table.
        return order;
    }

    /** The keys in the order in which they were put. */
    public synchronized Vector<Object> getKeyVector() {
        return new Vector<>(order);
    }
}
