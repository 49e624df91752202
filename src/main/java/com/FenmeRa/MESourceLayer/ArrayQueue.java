/*
 * Fixed-capacity circular byte buffer: bytes go in at rear and come out at front. One slot is
 * always kept free so that front == rear means empty, which leaves size - 1 usable bytes. Bulk
 * enqueue and dequeue split their copies where the array ends.
 */
package com.FenmeRa.MESourceLayer;

public class ArrayQueue {
	byte[] buffer;
	int front;
	int rear;

	int size;

	public ArrayQueue(int sz) {

		size = sz;
		buffer = new byte[size];

		front = rear = 0;
	}

	public boolean enqueue(byte obj) {

		// Full when advancing rear would reach front; with size 4, front 0 and rear 3 it holds 3
		// bytes and refuses a fourth.
		if ((rear + 1) % size == front)
			return false;
		else {
			buffer[rear] = obj;
			rear = (rear + 1) % size;
			return true;
		}
	}

	public boolean enqueue(byte[] obj) {

		// Rejects the block unless it fits in the free space, which is size - 1 - length(); with
		// size 8 and 3 bytes queued, at most 4 bytes are accepted.
		if ((rear + 1) % size == front)

			return false;

		else if (obj.length >= (size - length())) {
			return false;
		} else {

			if ((size - rear) >= obj.length) {

				System.arraycopy(obj, 0, buffer, rear, obj.length);

				rear = (rear + obj.length) % size;
			} else {

				// Wraps when the tail room is short: with size 8 and rear 6, 4 bytes copy 2 to
				// indices 6 and 7, rear becomes 0, then 2 go to indices 0 and 1, leaving rear at
				// 2.
				int rearleft = size - rear;

				System.arraycopy(obj, 0, buffer, rear, rearleft);

				rear = (rear + rearleft) % size;

				System.arraycopy(obj, rearleft, buffer, rear, obj.length
						- rearleft);

				rear = (rear + (obj.length - rearleft)) % size;

			}

			return true;
		}
	}

	/**
	 * Same as the array overload, but copies only the first datalength bytes of obj.
	 */
	public boolean enqueue(byte[] obj, int datalength) {

		if ((rear + 1) % size == front)

			return false;

		else if (datalength >= (size - length())) {

			return false;
		} else {

			if ((size - rear) >= datalength) {

				System.arraycopy(obj, 0, buffer, rear, datalength);

				rear = (rear + datalength) % size;
			} else {

				int rearleft = size - rear;

				System.arraycopy(obj, 0, buffer, rear, rearleft);

				rear = (rear + rearleft) % size;

				System.arraycopy(obj, rearleft, buffer, rear, datalength
						- rearleft);

				rear = (rear + (datalength - rearleft)) % size;

			}

			return true;
		}
	}

	public byte dequeue() {

		// Returns -1 when empty; check length() first to tell this apart from a stored byte of -1.
		if (length() == 0)

			return -1;

		else {

			byte item = buffer[front];

			front = (front + 1) % size;

			return item;

		}
	}

	/**
	 * Returns null when empty; otherwise copies len bytes from front, splitting at the array end,
	 * so callers should ask for no more than length().
	 */
	public byte[] dequeue(int len) {
		int rearleft = size - front;
		byte[] returnarray = new byte[len];

		if (length() == 0) {
			returnarray = null;
		}

		else if (rearleft >= len) {

			System.arraycopy(buffer, front, returnarray, 0, len);

			front = (front + len) % size;
		} else {

			System.arraycopy(buffer, front, returnarray, 0, rearleft);

			System.arraycopy(buffer, 0, returnarray, rearleft, len - rearleft);

			front = (front + len) % size;
		}

		return returnarray;

	}

	public int length() {
		// Adding size before the modulo keeps the count non-negative once rear has wrapped: with
		// size 8, front 6 and rear 2, (2+8-6)%8 = 4.
		return (rear + size - front) % size;
	}

	/**
	 * Only resets the indices; the old bytes stay in the array until they are overwritten.
	 */
	public void clear() {
		front = rear = 0;
	}

}
