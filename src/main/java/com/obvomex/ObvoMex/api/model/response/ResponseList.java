/*
 * Wraps an ArrayList so that a parsed list can also carry the base Response state and a PageInfo.
 * Every List method forwards to the inner list, so ordering, index errors and iterator behavior
 * are those of ArrayList. Parsers create an empty ResponseList, set the error and then add items.
 * Page info stays PageInfo.NULL until setPageInfo is called.
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A parsed answer that is a list of models: a Response (error, status, request type) and a List.
 */
public class ResponseList<T extends Response> extends Response implements List<T> {

    /**
     * Final and owned by this object; iterators and subList views read and change this same list.
     */
    private final ArrayList<T> items = new ArrayList<>();
    /** where a paged list goes on ("page_info" of the answer); PageInfo.NULL when not paged */
    private PageInfo pageInfo = PageInfo.NULL;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        // A null argument is stored as PageInfo.NULL, so getPageInfo() never returns null.
        this.pageInfo = pageInfo == null ? PageInfo.NULL : pageInfo;
    }

    @Override public int size() { return items.size(); }
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public boolean contains(Object o) { return items.contains(o); }
    @Override public Iterator<T> iterator() { return items.iterator(); }
    @Override public Object[] toArray() { return items.toArray(); }
    @Override public <E> E[] toArray(E[] a) { return items.toArray(a); }
    @Override public boolean add(T t) { return items.add(t); }
    @Override public boolean remove(Object o) { return items.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return items.containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { return items.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { return items.addAll(index, c); }
    @Override public boolean removeAll(Collection<?> c) { return items.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return items.retainAll(c); }
    @Override public void clear() { items.clear(); }
    @Override public T get(int index) { return items.get(index); }
    @Override public T set(int index, T element) { return items.set(index, element); }
    @Override public void add(int index, T element) { items.add(index, element); }
    @Override public T remove(int index) { return items.remove(index); }
    @Override public int indexOf(Object o) { return items.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items.lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return items.listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return items.listIterator(index); }
    @Override public List<T> subList(int fromIndex, int toIndex) { return items.subList(fromIndex, toIndex); }

    @Override
    public boolean equals(Object o) {
        // Equal only to another ResponseList with equal items in the same order; page info, error
        // and status are not compared.
        return o instanceof ResponseList && items.equals(((ResponseList<?>) o).items);
    }

    @Override
    public int hashCode() {
        // Computed from the items alone, matching equals.
        return items.hashCode();
    }
}
