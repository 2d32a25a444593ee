package com.media.wenplayer.util;

import com.media.wenplayer.core.MediaSource;

/**
 * 재생 목록. 앞뒤로 이어진 노드와 현재 재생 위치(커서)를 가진다. setDatas 후 커서는 첫 항목에 있다.
 */
public class MediaDoubleLinkedList {

    private static class Node {
        MediaSource data;
        Node prev;
        Node next;

        Node(MediaSource data) {
            this.data = data;
        }
    }

    private Node head = null;
    private Node tail = null;
    private Node current = null;
    private int size = 0;

    /**
     * 목록을 주어진 항목들로 바꾸고 커서를 첫 항목에 둔다.
     */
    public void setDatas(MediaSource... sources) {
        head = tail = current = null;
        size = 0;
        for (MediaSource s : sources) {
            Node n = new Node(s);
            if (tail == null) {
                head = n;
            } else {
                tail.next = n;
                n.prev = tail;
            }
            tail = n;
            size++;
        }
        current = head;
    }

    /**
     * 커서를 다음 항목으로 옮긴다. 마지막 항목이면 커서는 그대로 두고 null.
     */
    public MediaSource next() {
        if (current == null || current.next == null) {
            return null;
        }
        current = current.next;
        return current.data;
    }

    /**
     * 커서를 이전 항목으로 옮긴다. 첫 항목이면 커서는 그대로 두고 null.
     */
    public MediaSource previous() {
        if (current == null || current.prev == null) {
            return null;
        }
        current = current.prev;
        return current.data;
    }

    public int indexOf(MediaSource source) {
        int i = 0;
        for (Node n = head; n != null; n = n.next, i++) {
            if (n.data == source) {
                return i;
            }
        }
        return -1;
    }

    public MediaSource get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        Node n = head;
        for (int i = 0; i < index; i++) {
            n = n.next;
        }
        return n.data;
    }

    public int size() {
        return size;
    }

    /**
     * 처음부터 훑는 반복자. 재생 커서는 움직이지 않는다.
     */
    public ListIterator listIterator() {
        return new ListIterator(head);
    }

    public static class ListIterator {
        private Node node;

        ListIterator(Node first) {
            this.node = first;
        }

        public boolean hasNext() {
            return node != null;
        }

        public MediaSource next() {
            MediaSource data = node.data;
            node = node.next;
            return data;
        }
    }
}
