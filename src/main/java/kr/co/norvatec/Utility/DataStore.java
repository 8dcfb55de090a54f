package kr.co.norvatec.Utility;

import java.util.ArrayList;

import kr.co.norvatec.coding.Base64Coding;

/**
* @file DataStore.java
* @brief AdapterView에 데이터를 Store한다.
*/
public class DataStore {
	
	protected ArrayList<String> mData = null;
	protected ArrayList<String> mMay = null;
	
	public DataStore(){
		mData = new ArrayList<String>();
		mMay = new ArrayList<String>();
	}
	
	/**
	* @brief 데이터를 세이브한다.
	* @param int data : 저장할 데이터
	* @return int 세이브된 데이터의 index
	*/
	public int saveData(int data){
		return this.saveData(String.valueOf(data));
	}
	
	/**
	* @brief 데이터를 세이브한다.
	* @param String data : 저장할 데이터
	* @return int 세이브된 데이터의 index
	*/
	public int saveData(String data){
		// ArrayList.add always returns true, so this always returns the new last index.
		if(mData.add(data)){
			// mMay keeps a Base64 copy of every value at the same index as mData. loadData reads
			// only this copy.
			mMay.add(new String(Base64Coding.encode(data.getBytes())));
			return mData.size()-1;
		}
		return -1;
	}
	
	
	/**
	* @brief idx번째에 데이터를 세이브한다.
	* @param String data : 저장할 데이터
	* @param int idx : 저장할 위치
	* @return int 세이브된 데이터의 index
	*/
	public int saveData(String data, int idx){
		mData.add(idx, data);
		if(mMay.size() >= idx && idx > -1){
			mMay.add(idx, new String(Base64Coding.encode(data.getBytes())));
			return idx;
		}
		return -1;
	}
	
	/**
	 * @brief idx번째 데이터를 읽어온다.
	 * @param idx 읽어올 위치
	 * @return 디코딩된 데이터, 범위를 벗어나면 null
	 */
	public String loadData(int idx){
		// Valid indexes are 0 to size-1. Anything else returns null instead of throwing.
		if(mMay.size() > idx && idx > -1){
			return new String(Base64Coding.decode(mMay.get(idx)));
		}
		return null;
	}
	
	/**
	 * 해킹확인 함수.
	 * @return true : 해킹아님. false : 해킹당함.
	 */
	protected boolean CheckData(){
		return false;
	}
}
