/*
 * Shows the stored notes in a list and hands editing off to EditNoteActivity. onCreate builds the
 * views and the list from DBManager, then asks for the permissions in Constants.PERMIS.
 * EasyPermissions routes the results back through the callbacks and the @AfterPermissionGranted
 * checks. A note returned through onNewIntent under "target_note" is put at the top of the list.
 * updateView switches between the list and the empty-state text whenever the list may have
 * changed, and Back must be pressed twice within waitTime to leave.
 */
package valmelio.memopad.colornote.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.adapter.CallNotesAdapter;
import valmelio.memopad.colornote.db.DBManager;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.tools.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CallNotesAdapter.ItemClickCallBack, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


	/**
	 * 声明成员变量
	 */
	private RecyclerView listView;      //列表视图
	private FloatingActionButton addBtn;


	/**
	 * Shown in place of the list when noteDataList is empty; updateView keeps exactly one of the
	 * two visible.
	 */
	private TextView emptyListTextView;
	/**
	 * Replaced in init by the list read from the database, and that same list is passed to the
	 * adapter, so later inserts here are what the adapter is notified about.
	 */
	private List<Note> noteDataList = new ArrayList<>();      //数据列表
	private CallNotesAdapter adapter;                 //适配器
	private DBManager dm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// init must run first, because it assigns listView, adapter and emptyListTextView, which
		// onNewIntent and updateView use.
		init();
		// Permissions are requested only when something in Constants.PERMIS is missing. The result
		// comes back under RP_ALL_PERMISSION, which is the same code checkAllPermission is bound
		// to.
		if (!EasyPermissions.hasPermissions(MainActivity.this, Constants.PERMIS)) {
			EasyPermissions.requestPermissions(MainActivity.this, "Request Rationale", Constants.RP_ALL_PERMISSION, Constants.PERMIS);
		}


	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The note comes back under the same "target_note" key that onClick and noteItemClick use
		// to send it; when it is absent, nothing changes.
		Note returnNote = intent.getParcelableExtra("target_note");
		if (returnNote != null) {
			// Index 0 puts the returned note first in the list.
			noteDataList.add(0, returnNote);
			// The adapter is refreshed before updateView, so a list that was empty becomes visible
			// with its new row.
			adapter.notifyDataSetChanged();
			updateView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and run
		// the @AfterPermissionGranted method bound to requestCode.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MainActivity.this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// Only a permanent denial opens the app settings dialog, since the system will no longer
		// show the request itself; an ordinary denial is left alone.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			//授权被拒绝，并且勾选了不再提示
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

	}

	@Override
	public void onRationaleAccepted(int requestCode) {

	}

	@Override
	public void onRationaleDenied(int requestCode) {

	}

	/**
	 * EasyPermissions runs this again once RP_ALL_PERMISSION is fully granted. Each check below
	 * asks only for its own permission, and only if it is missing.
	 */
	@AfterPermissionGranted(Constants.RP_ALL_PERMISSION)
	private void checkAllPermission() {
		checkCallLogPermission();
		checkCallPhonePermission();
		checkWakeLockPermission();
	}

	@AfterPermissionGranted(Constants.RP_CALL_PHONE)
	private void checkCallPhonePermission() {
		if (!Utils.hasCallPhonePermission(MainActivity.this)) {
			EasyPermissions.requestPermissions(MainActivity.this, "Request Call Phone Permission", Constants.RP_CALL_PHONE, Manifest.permission.CALL_PHONE);
		}
	}

	@AfterPermissionGranted(Constants.RP_CALL_LOG)
	private void checkCallLogPermission() {
		if (!Utils.hasReadCallLogPermission(MainActivity.this)) {
			EasyPermissions.requestPermissions(MainActivity.this, "Request Call Log Permission", Constants.RP_CALL_LOG, Manifest.permission.READ_CALL_LOG);
		}
	}

	@AfterPermissionGranted(Constants.RP_WAKE_LOCK)
	private void checkWakeLockPermission() {
		if (!Utils.hasWakeLockPermission(MainActivity.this)) {
			EasyPermissions.requestPermissions(MainActivity.this, "Request Wake Lock Permission", Constants.RP_WAKE_LOCK, Manifest.permission.WAKE_LOCK);
		}
	}


	/**
	 * 初始化成员变量
	 */
	private void init() {
		// The DBManager must exist before readFromDB supplies the list that the adapter below is
		// built on.
		dm = new DBManager(this);
		noteDataList = dm.readFromDB();
		listView = (RecyclerView) findViewById(R.id.rv_note_list);
		addBtn = (FloatingActionButton) findViewById(R.id.add);
		emptyListTextView = (TextView) findViewById(R.id.empty);
		addBtn.setOnClickListener(this);
		listView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CallNotesAdapter(noteDataList, this);
		listView.setAdapter(adapter);
		// updateView runs last, after the views and the list are set, to pick which view is shown
		// first.
		setStatusBarColor();
		updateView();
	}

	private void updateView() {
		if (noteDataList.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyListTextView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyListTextView.setVisibility(View.GONE);
		}

	}


	public void setStatusBarColor() {
		// FLAG_TRANSLUCENT_STATUS lets content reach under the status bar on KitKat and later;
		// SystemBarTintManager then draws the colour parsed from the ARGB hex string behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
		systemBarTintManager.setStatusBarTintEnabled(true);
		systemBarTintManager.setTintColor(Color.parseColor("#ff6cb506"));
	}


	/**
	 * 功能：单击事件的处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, EditNoteActivity.class);
		switch (v.getId()) {
			case R.id.add: {
				// A fresh Note is sent so the editor starts on a new note.
				intent.putExtra("target_note", new Note());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// This screen finishes itself after starting the editor, unlike noteItemClick,
				// which keeps it open.
				finish();
				break;
			}
		}
	}

	@Override
	public void noteItemClick(Note note) {
		Intent intent = new Intent(this, EditNoteActivity.class);
		// An existing note goes out under the same "target_note" key, and this screen stays in the
		// back stack.
		intent.putExtra("target_note", note);
		startActivity(intent);
	}

	@Override
	public boolean isEditing() {
		// Tells the adapter callback that this screen is never in an editing state.
		return false;
	}

	@Override
	public void editNoteSelect(boolean isSelected) {

	}


	long waitTime = 2000;  //设置两次按键时间间隔时长
	long touchTime = 0;    //用于记录上次按键的时间

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// For example, with touchTime 0, a first press at 10000 ms gives 10000 >= 2000, so the
		// toast shows and touchTime becomes 10000. A press at 11500 then gives 1500 and finishes,
		// while a press at 12500 gives 2500 and only shows the toast again.
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
		}

	}
}
