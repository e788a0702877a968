/*
 * Callback through which the adapter asks its host to expand or collapse a group.
 */
package com.quanobex.quanobex;

interface ExpandableListener {
    void expandGroupEvent(int groupPosition, boolean isExpanded);
}
