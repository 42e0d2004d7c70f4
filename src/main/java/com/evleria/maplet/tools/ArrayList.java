/*
 * Growable list of Object references stored in data[0..length-1], with unused slots kept null.
 * append and insert grow the array by a third when it is full, addAll sizes it to one and a half
 * times the combined length, and removals shift later elements left. sort orders in place with the
 * supplied comparator.
 */
package com.evleria.maplet.tools;

public class ArrayList {
	private Object[]		data;
	private int				length;
	
	public ArrayList(int size){
		// A floor of 3 makes the one-third growth strictly larger: 3*4/3 is 4, whereas 2*4/3 stays
		// 2.
		if(size<3)size=3;
		data=new Object[size];
	}

	public int size(){
		return length;
	}
	
	public void append(Object obj){
		// Nulls are dropped here, though insert and set accept them.
		if(obj==null)return;
		if(length==data.length){
			Object[] newdata=new Object[(data.length*4/3)];
			System.arraycopy(data,0,newdata,0,data.length);
			data=newdata;
		}
		data[length]=obj;
		length++;
	}
	
	
	public boolean insert(Object obj){
		if(data.length==length){
			Object[] newbuffer=new Object[(data.length*4/3)];
			// When growing, the old elements are copied to index 1 in the same step, which leaves
			// slot 0 free for the new element.
			System.arraycopy(data,0,newbuffer,1,data.length);
			data=newbuffer;
		}else{
			if(length!=0)System.arraycopy(data,0,data,1,length);
		}
		data[0]=obj;
		length++;
		return true;
	}
	
	public void addAll(ArrayList list){
		if(list!=null){
			if(length+list.length>data.length){
				// For example, with 4 held and 4 added the array becomes 12 long.
				Object[] newdata=new Object[(length+list.length)*3/2];
				System.arraycopy(data,0,newdata,0,length);
				data=newdata;
			}
			System.arraycopy(list.data,0,data,length,list.length);
			length+=list.length;
		}
	}
	
	public void addAll(Object[] list){
		if(list!=null){
			if(length+list.length>data.length){
				Object[] newdata=new Object[(length+list.length)*3/2];
				System.arraycopy(data,0,newdata,0,length);
				data=newdata;
			}
			System.arraycopy(list,0,data,length,list.length);
			length+=list.length;
		}
	}
	
	
	public Object remove(int index){
		Object o;
		if(index<0||index>=length)return null;
			o=data[index];
			if(index!=length-1)
				System.arraycopy(data,index+1,data,index,length-index-1);
			data[length-1]=null;
			length--;
		return o;
	}
	
	/**
	 * Removes every element identical to obj by ==, not equals; i-- rechecks the slot that the
	 * shift filled. Returns obj, or null if it was absent.
	 */
	public Object remove(Object obj){
		Object o=null;
		for(int i=0;i<length;i++){
			if(data[i]==obj){
				o=data[i];
				if(i!=length-1)
					System.arraycopy(data,i+1,data,i,length-i-1);
				data[length-1]=null;
				length--;
				i--;
			}
		}
		return o;
	}
	
	
	
	public Object get(int index){
		if(index<0||index>=length)return null;
		else return data[index];
	}
	
	public void clear(){
		for(int i=0;i<length;i++)data[i]=null;
		length=0;
	}
	
	public void reverse(){
		int count=length/2;
		Object temp;
		for(int i=0;i<count;i++){
			temp=data[i];
			data[i]=data[length-i-1];
			data[length-i-1]=temp;
		}
	}
	
	/**
	 * Selection sort: O(n²) comparisons, and the swaps make it unstable.
	 */
	public void sort(Comparor comp){
		Object temp;
		int minindex;
		Object minobj;
		for(int i=0;i<length;i++){
			minindex=i;
			minobj=data[i];
			for(int j=i+1;j<length;j++){
				temp=data[j];
				if(comp.compare(temp,minobj)<0){
					minindex=j;
					minobj=temp;
				}
			}
			if(minindex!=i){
				temp=data[i];
				data[i]=data[minindex];
				data[minindex]=temp;
			}
		}
		
	}
	
	
	
	/**
	 * Setting past length raises length to index+1, and any slots in between remain null.
	 */
	public void set(int index, Object obj) {
		if(index<0)return;
		if(index>=data.length){
			Object[] newdata=new Object[(index*4/3)];
			System.arraycopy(data,0,newdata,0,length);
			data=newdata;
		}
		data[index]=obj;
		if(index>=length)length=index+1;
	}

	/**
	 * Shallow copy with the same capacity; both lists share the element objects.
	 */
	public ArrayList copy(){
		ArrayList res=new ArrayList(data.length);
		System.arraycopy(data,0,res.data,0,length);
		res.length=length;
		return res;
	}
}
