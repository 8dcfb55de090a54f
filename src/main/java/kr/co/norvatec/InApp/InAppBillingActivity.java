/*
 * Abstract base Activity that runs the in-app billing flow through IabHelper and reports granted
 * product ids to the subclass's ItemResult. A subclass sets the public key and registers ids in
 * the consumable and permanent lists, then calls initOnCreate. That call starts setup and then
 * queries the inventory: owned permanent items are reported, and owned consumables are consumed.
 * The onBuy methods record BuyItemNAme and launch the purchase. The result comes back through
 * onActivityResult into the helper, then to the purchase listener, which either consumes the item
 * or reports it. The consume listener reports only ids that match BuyItemNAme.
 */
package kr.co.norvatec.InApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public abstract class InAppBillingActivity extends Activity {

	/**
	 * Stays null until initOnCreate gets past the key check, so the buy methods and
	 * onActivityResult need that call to have returned true first.
	 */
	IabHelper mHelper;
	String base64EncodedPublicKey = null;
	/**
	 * The helper uses this code in handleActivityResult to recognise the purchase result it
	 * started.
	 */
	static final int RC_REQUEST = 10001; // 결제 요청 코드값
	/**
	 * Each buy call overwrites this. Both listeners compare list entries with it, so only the most
	 * recent request is matched.
	 */
	String BuyItemNAme; // 구매 요청한 아이템 이름을 따로 저장합니다.
	
	// 구매 후 바로 소비되는 아이템 리스트
	private ArrayList<String> mConsumItemList = new ArrayList<String>();
	// 소비되지 않고 영구적으로 소유가능한 아이템 리스트
	private ArrayList<String> mInfinityItemList = new ArrayList<String>();
	

	// base64EncodedPublicKey 세팅
	public void setBase64EncoderPublicKey(String v) {
		// A null argument is ignored and the earlier key is kept; while the key stays null,
		// initOnCreate returns false.
		if(v != null) base64EncodedPublicKey = v;
	}

	
	// 아이템 경로 지정 셋업
	public void addConsumItemList(String item) {
		// Entries are matched with equals, so an id added twice is consumed or reported once per
		// copy.
		this.mConsumItemList.add(item);
	}
	
	public void addInfinityItemList(String item) {
		this.mInfinityItemList.add(item);
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	// 결제및 기타 초기 오류 검사
	public boolean initOnCreate(boolean debugMode){

		// Catch Error
		if (base64EncodedPublicKey == null) {
			// Returns before any helper is created, so mHelper is still null.
			return false;
		}

		
		// 인앱빌팅 초기화
		mHelper = new IabHelper(this, base64EncodedPublicKey);


		// 디버그 로그 생성
		mHelper.enableDebugLogging(debugMode);


		// 설정
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// Runs after the asynchronous setup finishes; the inventory is queried only when setup
			// succeeded.
			public void onIabSetupFinished(IabResult result) {
				
				
				// 기본 셋업 결과
				if (!result.isSuccess()) {
					complain("IBS 셋업 실패"); // 실패일경우 오류 알림
				} else {

					
					// 정상일경우 마켓의 정보 받아옴
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		
		// True only means setup was started; a setup or inventory failure is shown later as a
		// dialog.
		return true;
	}
	
	
	
	
	// 마켓에서 인벤토리 정보를 받아온 뒤 호출되는 리스너
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				complain("인벤토리 검색 실패");
			} else {
				
				// 인벤토리 정보 얻기
				for (int i = 0; i < mInfinityItemList.size() ; ++i) {
					// Permanent items already owned are passed to ItemResult on every
					// initialisation, so the subclass grants them again each launch.
					if (inventory.hasPurchase(mInfinityItemList.get(i))) {
						ItemResult(mInfinityItemList.get(i));
					}
				}
								
				// 소지 아이템이 있을경우 바로 소비 아니면 넘어간다.
				for (int i = 0; i < mConsumItemList.size(); ++i) {
					if (inventory.hasPurchase(mConsumItemList.get(i))) {
						// Owned consumables are consumed here. When no buy has happened yet,
						// BuyItemNAme is null, its equals checks fail, and the item is consumed
						// without any ItemResult call.
						mHelper.consumeAsync(inventory.getPurchase(mConsumItemList.get(i)), mConsumeFinishedListener);

					}
				}
						
			}

		}
	};
	
	

	// 구매 결과 처리 리스너
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// The item is chosen by BuyItemNAme, not by the purchase's own id. For example, a
		// successful onBuyConsumItem("gem") with "gem" in the consumable list starts consumeAsync,
		// and ItemResult waits for the consume callback.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				Log.e("", "결제 실패");
				return;
			}

			
			// 각 구동해야되는 Item 작업
			for (int i = 0; i < mConsumItemList.size(); ++i){
				
				// 구동해야하는 아이템과 같으면 구동
				if (mConsumItemList.get(i).equals(BuyItemNAme)) {				
					// 소비 요청
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
							
				}
			}
			
			// 영구 사용가능한 아이템 처리
			for (int i = 0; i < mInfinityItemList.size(); ++i) {
				
				// 구동해야하는 아이템과 같으면 구동
				if (mInfinityItemList.get(i).equals(BuyItemNAme)) {
					// 아이템 구매 처리 호출
					ItemResult(mInfinityItemList.get(i));
				}
			}

		}

	};

	

	// 소비 처리후 이루어지는 리스너 함수, 아이템 구입+소비에 대한 로직 작성
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// ItemResult is called only after the consume succeeds, and only for the id that matches
		// the last requested BuyItemNAme.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			

			// 리스너 정상동작 확인
			if (result.isSuccess()) {
				

				// 각 구동해야되는 Item 작업
				for (int i = 0 ; i < mConsumItemList.size(); ++i){
					// 구동해야하는 아이템과 같으면 구동
					if (mConsumItemList.get(i).equals(BuyItemNAme)) {
						
						// 아이템 구매 처리 호출
						ItemResult(mConsumItemList.get(i));
					}
				}

			} else {
				Log.e("", "소비 실패");
			}

		}

	};
	
	
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// 아이템 구매 성공 처리 부분
	public abstract void ItemResult(String nTrabId);
	
	// 구매요청 함수 (소비품의 경우)
	public void onBuyConsumItem(String item) {
		
		// Both buy methods do the same thing; which list holds the id decides how it is handled,
		// not which method was called.
		BuyItemNAme = item;
		
		// 구매 흐름 시작
		mHelper.launchPurchaseFlow(this, item, RC_REQUEST, mPurchaseFinishedListener);
	}
	
	// 구매요청 함수 (영구 유지 아이템의 경우)
	public void onBuyInfinityItem(String item) {
		
		BuyItemNAme = item;
		
		// 구매 흐름 시작
		mHelper.launchPurchaseFlow(this, item, RC_REQUEST, mPurchaseFinishedListener);
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	// 알림 메세지
	private void complain(String message) {
		// Adds an "Error: " prefix and shows the message in a dialog with a single OK button.
		alert("Error: " + message);
	}

	
	// 다이얼로그 알림 메세지 펑션
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// Activity 기본 결과 처리 부분
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// The helper returned false because the request was not its own, so the default
			// Activity handling runs.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e("", "엑티비티 리절트 실패");
		}
	}

	
	
} // end of activity
