/*
 * A fixed-size FIFO whose methods all lock on the buffer itself. head is the oldest slot, and head
 * + count, wrapped around, is the next free one.
 */
package com.qualatec.meeting.tools;

/**
 * 定长环形队列，线程安全；满时添加会覆盖最早的一项
 */
public class RingBuffer {

	private final Object[] items;
	private int head = 0;
	private int count = 0;

	public RingBuffer(int capacity) {
		items = new Object[capacity];
	}

	public synchronized int size() {
		return count;
	}

	public synchronized void add(Object item) {
		items[(head + count) % items.length] = item;
		if (count < items.length) {
			count++;
		} else {
			// When full, the write above replaced the oldest item, so head moves on: with capacity
			// 3, adding a, b, c, d leaves b, c, d.
			head = (head + 1) % items.length;
		}
	}

	/**
	 * 取出最早的一项，空时返回null
	 */
	public synchronized Object remove() {
		if (count == 0) {
			return null;
		}
		Object item = items[head];
		items[head] = null;
		head = (head + 1) % items.length;
		count--;
		return item;
	}
}
