/*
 * Fixed-capacity circular byte buffer: rear is where the next byte is written and front where the
 * next is read, both wrapping modulo size. One slot always stays empty so that front == rear means
 * empty, so at most size-1 bytes are held. The array forms refuse a block that does not fit rather
 * than writing part of it, and reads take one byte or a run. MESourceControl keeps static
 * instances for stream and command data.
 */
package com.QuateMex.MESourceLayer;

public class ArrayQueue {
	int size;
	byte[] buffer;
	int front;
	int rear;

	public ArrayQueue(int sz) {
		size = sz;
		buffer = new byte[size];
		front = 0;
		rear = 0;
	}

	
  public boolean enqueue(byte obj)
    {
            //if the queue is full then new item cannot be added

    	 if (((rear + 1) % size) == front) {
                return false;
            }
        else
        {
                buffer[rear] = obj;
                rear = (rear + 1) % size;
                return true;
        }

    }
  
   /**
    * The block must be strictly smaller than the free space size - length(): with size 8 holding 3
    * bytes, a 5-byte array is refused, since storing it would make rear equal front and the queue
    * would read as empty.
    */
   public boolean enqueue(byte[] obj)
   {      
            //if the queue is full then new item cannot be added
	   if (((rear + 1) % size) == front) {
	
		return false;
	        } else if (obj.length >= (size - (length()))) {
		           return false;
	        } else if (size - rear >= obj.length) {
	           	System.arraycopy(obj, 0, buffer, rear, obj.length);
	           	rear = (rear + obj.length) % size;
	           	return true;
	        } else {
	       	   // Wrap case, e.g. size 8, rear 6 and 4 bytes: two go to slots 6 and 7, rear wraps
	       	   // to 0, the other two go to slots 0 and 1, and rear ends at 2.
	       	   int left = size - rear;
	           System.arraycopy(obj, 0, buffer, rear, left);
	           rear = (rear + left) % size;
	           System.arraycopy(obj, left, buffer, rear, obj.length - left);
	           rear = (rear + (obj.length - left)) % size;
	           return true;
	          
	        }
  
  }
  
  /**
   * Same rules as the array form, but only the first datalength bytes of obj are queued, so a
   * larger reused buffer can be passed.
   */
  public boolean enqueue(byte[] obj,int datalength) {
      //if the queue is full then new item cannot be added
	   if (((rear + 1) % size) == front) {
			return false;
		        } else if (datalength >= (size - (length()))) {
			           return false;
		        } else if (size - rear >= datalength) {
		           	System.arraycopy(obj, 0, buffer, rear, datalength);
		           	rear = (rear + datalength) % size;
		           	return true;
		        } else {
		       	   int left = size - rear;
		           System.arraycopy(obj, 0, buffer, rear, left);
		           rear = (rear + left) % size;
		           System.arraycopy(obj, left, buffer, rear, datalength - left);
		           rear = (rear + (datalength - left)) % size;
		           return true;
  
   }
  
  
  }
  
  
    /**
     * Returns -1 when empty; -1 is also a storable byte, so check length() first to tell the two
     * apart.
     */
    public byte dequeue() {

    	if (length() == 0) {
                byte item = -1;
                return item;
        } else {
                byte item = buffer[front];
                front = (front + 1) % size;
                return item;
        }

    }
  
  
 
  /**
   * len is not checked against length() and must not exceed it; null is returned when the queue is
   * empty.
   */
  public byte[] dequeue( int len)
    {
    	int rearleft = size - front;
    	byte[] returnarray = new byte[len];
    	
    	if (length() == 0) 
    	{         returnarray = null;
    	           return returnarray;
        } else if (rearleft >= len) 
        {
         	  System.arraycopy(buffer, front, returnarray, 0, len);
         	  front = (front + len) % size;
        } else {
        	  // Wrapping read, e.g. size 8, front 6 and len 4: bytes 6 and 7, then 0 and 1,
        	  // leaving front at 2.
        	  System.arraycopy(buffer, front, returnarray, 0, rearleft);
        	  System.arraycopy(buffer, 0 , returnarray,rearleft,  len - rearleft  );
        	  front = (front + len) % size;
        	  
        }
    	return returnarray;

    }
    
    /**
     * Adding size before the modulo keeps the result non-negative once rear has wrapped behind
     * front: size 8, front 6, rear 2 gives (2 + 8 - 6) % 8 = 4.
     */
    public int length() {
          return (rear +  size - front) % size;

    }
    
    
    /**
     * Resets only the indices; old bytes stay in the array but can no longer be read.
     */
    public void clear() {
    
        front = 0;
        rear = 0;
    }

	

}
