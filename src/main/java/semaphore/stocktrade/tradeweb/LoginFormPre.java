/*
 * Gates LoginForm behind three runtime permissions: phone state, plus write and read external
 * storage. checkPermission forwards the activity's own launch intent, extras included, to
 * LoginForm when all three are granted. Otherwise it shows an explanation whose confirm button
 * requests them. onRequestPermissionsResult forwards only when every result is granted; otherwise
 * it shows a non-cancellable dialog that just logs. The settings button opens this app's details
 * screen, and checkPermission runs again when that returns.
 */
package semaphore.stocktrade.tradeweb;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import semaphore.stocktrade.util.mlog;

public class LoginFormPre extends Activity {
	Activity mContext;
	Intent stockintent;
	/**
	 * Request codes that tell the permission reply and the settings return apart.
	 */
	public static final int MY_PERMISSIONS_REQUEST = 20170206;
	public static final int REQUEST_CODE_SETTING_ACTIVITY = 20170209; 

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch(requestCode)
		{
		case MY_PERMISSIONS_REQUEST:
			// An empty result array is handled the same as a denial.
			if (grantResults.length > 0)
			{
				boolean permissionReqFail = false;
				// One denied entry is enough to fail; all must be granted to continue.
				for (int i = 0; i < grantResults.length; i++)
				{
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
						permissionReqFail = true; 
				}
				
				
				if (permissionReqFail == true){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("확인");
					builder.setCancelable(false);
					// Confirming only logs; the user stays on this screen, where the settings
					// button remains available.
					builder.setMessage("사용권한이 없어 어플을 시작할 수 없습니다.").setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
								mlog.e("사용권한이 없어 어플을 종료합니다");
							}//end if
						};
					}).show(); //end dialog.setPositiveButton
				}else{
						// Retargets the original launch intent so LoginForm receives the host's
						// extras, such as userId.
						stockintent.setClass(LoginFormPre.this, LoginForm.class);
						startActivity(stockintent);
						finish();
					}
				
			}//end if "(grantResults.length > 0"
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("확인");
				builder.setCancelable(false);
				builder.setMessage("사용권한이 없어 어플을 시작할 수 없습니다.").setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
							mlog.e("사용권한이 없어 어플을 종료합니다");
						}//end if
					};
				}).show(); //end dialog.setPositiveButton
			}
			break;
		default:
			{
				return;
			}
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_pre);
		mContext = this;
	    stockintent = getIntent();
	    
	    ((Button)findViewById(R.id.btnSetting)).setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            Intent permissionSetting = new Intent();
		            // A details-settings action with a package URI opens this app's own settings
		            // page, where permissions can be granted by hand.
		            permissionSetting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		            permissionSetting.addCategory(Intent.CATEGORY_DEFAULT);
		            permissionSetting.setData(Uri.parse("package:" + mContext.getPackageName()));
		            permissionSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            permissionSetting.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		            permissionSetting.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		            mContext.startActivityForResult(permissionSetting, REQUEST_CODE_SETTING_ACTIVITY); 
				}
			}
		);
	    
	    checkPermission();
	}
		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SETTING_ACTIVITY:
			{
				// Whatever the user changed in settings is checked again, and LoginForm opens if
				// all three permissions are now granted.
				checkPermission();
				break;
			}
		}
		return ;
	}
	
	@Override
	public void onResume() {	
		super.onResume();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // All three permissions must already be granted; if any one is missing, the dialog path
        // below runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
        		ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
        		ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //Permission is already granted
            finish();
            stockintent.setClass(LoginFormPre.this, LoginForm.class);
			startActivity(stockintent);
        } 
        else {
            //Permission is not granted, so ask explaining the usage of permission
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("어플권한 요청");
			builder.setCancelable(false);

			builder.setMessage("증권통 거래모듈을 사용하기 위해서는 아래 권한이 필요합니다.\r\n\r\n" +
					"휴대폰상태읽기\r\n: 증권사 주문식별번호를 위해 필요\r\n\r\n" +
					"저장소 사용\r\n: 인증서관리를 위해 필요").setPositiveButton("확인",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
						// The three permissions are requested together; the answer comes back
						// through onRequestPermissionsResult under MY_PERMISSIONS_REQUEST.
						ActivityCompat.requestPermissions(mContext, 
				        		new String[]{Manifest.permission.READ_PHONE_STATE,
								 			 Manifest.permission.WRITE_EXTERNAL_STORAGE,
								 			 Manifest.permission.READ_EXTERNAL_STORAGE},
				        		MY_PERMISSIONS_REQUEST);
					}//end if
				};
			}).show(); //end dialog.setPositiveButton
        }
    }
}
