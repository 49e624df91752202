package com.QuateMex.MESourceLayer;

/**
 * Fixed ring of frames; one slot always stays empty, so capacity is len - 1.
 */
public class MEPacketQueue {

	/**  
     * Queue's length  
     */    
    private int length;     
    /**  
     * Queue's array  
     */    
    private TSourceFrame[] mqueue = null;     
    /**  
     * Index of the head of the queue  
     */     
    private int front ;     
    /**  
     * Index of the next free position  
     */     
    private int rear;     
    
    
    MEPacketQueue(int len) {
		length = len;
		mqueue = new TSourceFrame[length];
		front = 0;
		rear = 0;
	}
    
    /** 
     * add an element into the queue 
     * 
     * @param item  
     * 
     */  
    public void enQueue(TSourceFrame item) {  

            /** 
             *  judge if the queue is full; the item is dropped then.
             *  In this way one position of the array always stays empty
             */  
            if (((rear+1) % length) == front) {
                    return;
            } 

            // The frame is stored by reference; later changes to it show up when it is dequeued.
            mqueue[rear] = item;  
            rear = (rear + 1) % length;  
    }
    
    /** 
     * get an element from the queue 
     * 
     */  
    public TSourceFrame deQueue() {  

            TSourceFrame item = null;
            /*
             * check if the queue is empty
             */
            if (size() == 0) {
                    return null;
            } else {
                   item = mqueue[front];  
                   // The slot is not cleared, so the array keeps the frame until that slot is
                   // overwritten.
                   front = (front + 1) % length;  
                   return item;  
            }  
    }
    
    /** 
     * the length of the queue 
     * 
     */
    public int size() {

            // Adding length handles wraparound: length 200, front 190, rear 10 gives 20.
            return (rear + length - front) % length;

    }
    
    /** 
     * empty the queue 
     */
    public void clear() {
    	// Resets indices only, like ArrayQueue.clear.
    	front = 0;  
        rear = 0;
    }
    
    
    /** 
     * judge whether the queue is empty 
     */
     public boolean isEmpty() {

             return (size() == 0);

     }
     
}
