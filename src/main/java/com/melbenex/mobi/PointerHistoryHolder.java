/*
 * Holds a four-slot MotionHistory, a fixed-size ring of time stamps and x/y coordinates with
 * separate read and write positions and a count of stored entries.
 */
package com.melbenex.mobi;

class PointerHistoryHolder {

	// A circular buffer to record 2D touch coordinates of a gesture
	static class MotionHistory {
		private final long timeStamps[];
		private final float xValues[];
		private final float yValues[];

		private int readIndex;
		private int writeIndex;
		private int size;
		private final int capacity;

		public MotionHistory(int aCapacity) {
			this.capacity = aCapacity;
			xValues = new float[this.capacity];
			yValues = new float[this.capacity];
			timeStamps = new long[this.capacity];
			this.clear();
		}

		/**
		 * Resets only the positions and the count; old array contents remain but are treated as
		 * empty.
		 */
		public void clear() {
			writeIndex = 0;
			readIndex = 0;
			size = 0;
		}
	}

	private final MotionHistory history;

	public PointerHistoryHolder() {
		history = new MotionHistory(4);
	}

}
