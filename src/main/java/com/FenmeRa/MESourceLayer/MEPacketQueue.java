/*
 * Fixed-size circular queue of TSourceFrame references with one slot kept empty, so it holds at
 * most len - 1 frames.
 */
package com.FenmeRa.MESourceLayer;

public class MEPacketQueue {
	private TSourceFrame[] mqueue;
	private int length;
	private int front;
	private int rear;

	MEPacketQueue(int len) {
		length = len;

		mqueue = new TSourceFrame[length];
		front = rear = 0;
	}

	public void enQueue(TSourceFrame item) {

		// When the queue is full the new frame is dropped without notice.
		if ((rear + 1) % length == front) {
			return;
			}
		else {
			mqueue[rear] = item;

			rear = (rear + 1) % length;

		}

	}

	public TSourceFrame deQueue() {

		if (size() == 0)

			return null;

		else {

			TSourceFrame item = mqueue[front];

			front = (front + 1) % length;

			return item;
		}
	}

	public int size() {

		return (rear + length - front) % length;
	}

	/**
	 * Resets the indices only; old frame references remain in the array.
	 */
	public void clear() {
		front = rear = 0;
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		} else
			return false;
	}

}
