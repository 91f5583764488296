/*
 * Value-equality key pairing any value with a parent id; equals and hashCode both use both fields
 * and allow a null value, so instances work as hash keys.
 */
package com.velrito.view;

public class ViewInjectInfo {
    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(! (o instanceof  ViewInjectInfo)) return false;
        ViewInjectInfo info = (ViewInjectInfo) o;
        if(parentId != info.parentId) return  false;
        if(value != null) {
            return value.equals(info.value);
        } else {
            return  info.value == null;
        }
    }

    @Override
    public int hashCode() {
        return (value == null ? 0 : value.hashCode()) * 31 + parentId;
    }
}
