/*
 * Edits the current user's profile. updateUserInfo fills the form from the stored user, and
 * UserHead handles avatar choice, with the picked image's result passed on through
 * onActivityResult. A sex dialog and a date picker set the sex code and the age, where the age is
 * computed from the chosen birth date. On save, checkInput copies the trimmed text into fields and
 * validates them. save then posts those fields with the token, and UpdateHandler closes the screen
 * when the reply has status 1 or shows the server's message otherwise.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.util.imageSelector.UserHead;
import com.calvotro.xhb.focusapp.view.SexDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：修改用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created only when the avatar row is tapped; until then onActivityResult forwards nothing.
	 */
	private UserHead mUserHead;
	private EditText nicknameEdt, introduceEdt, majorEdt, addressEdt,
			schoolEdt;
	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;
	private ImageView avatar;

	/**
	 * Filled from the user on load, then overwritten from the edit boxes by checkInput, which save
	 * relies on running first.
	 */
	private String nickname, major, school, address, introduce;
	/**
	 * sex is 0 for not chosen, 1 for "男" and 2 for the other option. checkInput rejects 0. age is
	 * set from the user on load and from the date picker.
	 */
	private int age, sex = 0;
	private Button ageBtn, sexBtn;
	/**
	 * Created lazily on the first sex tap and reused after that, so its listener is attached only
	 * once.
	 */
	private SexDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		updateUserInfo();
	}

	public void initView() {
		avatar = (ImageView) findViewById(R.id.avatar);
		findViewById(R.id.avatarLayout).setOnClickListener(this);
		nicknameEdt = (EditText) findViewById(R.id.nicknameEdt);
		ageBtn = (Button) findViewById(R.id.ageBtn);
		ageBtn.setOnClickListener(this);
		sexBtn = (Button) findViewById(R.id.sexBtn);
		sexBtn.setOnClickListener(this);
		schoolEdt = (EditText) findViewById(R.id.schoolEdt);
		majorEdt = (EditText) findViewById(R.id.majorEdt);
		addressEdt = (EditText) findViewById(R.id.addressEdt);
		introduceEdt = (EditText) findViewById(R.id.introduceEdt);
		findViewById(R.id.saveBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarLayout:
			mUserHead = new UserHead((Activity) context);
			mUserHead.setAvatar(avatar);
			mUserHead.imageChooseItem();
			break;
		case R.id.sexBtn:
			if (null == dialog) {
				dialog = new SexDialog(context, new SexSelectListener());
			}
			dialog.show();
			break;
		case R.id.ageBtn:
			alertAgeDialog();
			break;
		case R.id.saveBtn:
			save();
			break;
		default:
			break;
		}
	}

	private void alertAgeDialog(){
		Calendar c = Calendar.getInstance();
		final int currentYear = c.get(Calendar.YEAR);
		final int currentMonth = c.get(Calendar.MONTH);
		final int currentDay = c.get(Calendar.DAY_OF_MONTH);
		// A null date-set listener is passed because the positive button below is replaced and
		// reads the picker directly.
		final DatePickerDialog datePickerDialog = new DatePickerDialog(context,null,
				currentYear,currentMonth,currentDay);
		final DatePicker datePicker = datePickerDialog.getDatePicker();
		datePicker.init(currentYear, currentMonth, currentDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// True when the picked date is after today. For example, today's month with a
				// later day number sets it.
				boolean isOverDate = (year > currentYear)
						| (year == currentYear && monthOfYear > currentMonth)
						| (year == currentYear && monthOfYear == currentMonth && dayOfMonth > currentDay);
				//日期判断
				if(isOverDate){
					// Future dates snap back to today, and years below 1900 snap to 1900 with the
					// chosen month and day kept. Re-init passes this same listener, so the checks
					// keep working.
					view.init(currentYear, currentMonth, currentDay, this);
				}
				//年龄判断
				if(view.getYear()<1900){
					view.init(1900, monthOfYear, dayOfMonth, this);
				}
			}
		});
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					//datePicker.getMonth()比calendar少一个月
					age = getAge(parse(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth()));
					ageBtn.setText(""+age);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		datePickerDialog.setCancelable(true);
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();
	}
	private void updateUserInfo() {
		User user = MyApplication.getInstance().getCurrentUser();
		if (null != user) {
			builder = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .showImageOnLoading(R.drawable.my_icon)
                    .showImageForEmptyUri(R.drawable.my_icon)
                    .showImageOnFail(R.drawable.my_icon)
                    .displayer(new RoundedBitmapDisplayer((int)(100 * getResources().getDisplayMetrics().density / 2)));
			options = builder.build();
			// With an empty URL no load is started, and the avatar keeps its layout image.
			if (!TextUtils.isEmpty(user.getFiles())) {
				ImageLoader.getInstance().displayImage(user.getFiles(), avatar,options);
			}
			String nickname = user.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				nicknameEdt.setText(nickname);
				nicknameEdt.setSelection(nickname.length());
			}
			age = user.getAge();
			ageBtn.setText("" + age);
			// An empty sex shows "未知" and leaves sex at 0, so the user must pick one before
			// saving.
			String sexStr = TextUtils.isEmpty(user.getSex()) ? "未知" : user
					.getSex();
			if ("男".equals(sexStr)) {
				sex = 1;
			} else if ("女".equals(sexStr)) {
				sex = 2;
			}
			sexBtn.setText(sexStr);
			major = user.getZhuanye();
			if (!TextUtils.isEmpty(major)) {
				majorEdt.setText(major);
			}
			school = user.getXuexiao();
			if (!TextUtils.isEmpty(school)) {
				schoolEdt.setText(school);
			}
			address = user.getDizhi();
			if (!TextUtils.isEmpty(address)) {
				addressEdt.setText(address);
			}
			introduce = user.getDescription();
			if (!TextUtils.isEmpty(introduce)) {
				introduceEdt.setText(introduce);
			}

		}

	}
	
	class SexSelectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String sexText = ((TextView) v).getText().toString();
			// Any label other than "男" maps to 2, so the dialog is assumed to offer exactly two
			// choices.
			sex = "男".equals(sexText) ? 1 : 2;
			sexBtn.setText(sexText);
		}
	}

	/**
	 * 解析时间，格式为"yyyy-MM-dd"
	 * @return 返回生日
	 */
	public Date parse(String birthDay) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.parse(birthDay);

	}

	/**
	 * 根据生日算年龄
	 */
	public int getAge(Date birthDay) throws Exception {
		Calendar cal = Calendar.getInstance();

		// Checks that the birth date is not later than the current time before subtracting years.
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}

		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH)+1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH)+1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		// Starts from the year difference and subtracts one if this year's birthday has not come
		// yet. For example, a difference of 24 with the same month, today on day 10 and the
		// birthday on day 15 gives 23. An earlier birth month keeps 24.
		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				// monthNow==monthBirth
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				// monthNow<monthBirth
				age--;
			}
		}
		return age;
	}

	private void save() {
		if (checkInput()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Token, nickname, sex and age are always sent. The four optional text fields go only
			// when non-empty, so a cleared field is simply left out of the request.
			map.put("token", MyApplication.getInstance().getCurrentUser().getToken());
			map.put("nickname", nickname);
			map.put("sex", sex);
			
			//defaultAge = 0，即未填。
			map.put("age", age);
			if (!TextUtils.isEmpty(school)) {
				map.put("xuexiao", school);
			}
			if (!TextUtils.isEmpty(address)) {
				map.put("dizhi", address);
			}
			if (!TextUtils.isEmpty(major)) {
				map.put("zhuanye", major);
			}
			if (!TextUtils.isEmpty(introduce)) {
				map.put("description", introduce);
			}
			HttpUtil.post(context, ActionURL.UDPATE_USER_INFO, map,
					new UpdateHandler(), "");
		}

	}

	private boolean checkInput() {
		// Text is trimmed before the checks, so spaces alone count as empty.
		nickname = nicknameEdt.getText().toString().trim();
		major = majorEdt.getText().toString().trim();
		school = schoolEdt.getText().toString().trim();
		address = addressEdt.getText().toString().trim();
		introduce = introduceEdt.getText().toString().trim();

		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(context, "请输入昵称", Toast.LENGTH_LONG).show();
			return false;
		} else {
			int count = nickname.length();
			L.i("count:"+count);
			// Length counts UTF-16 units. A one-character nickname or a 17-character one is
			// rejected with a toast, and nothing is posted.
			if (count > 16 || count < 2) {
				Toast.makeText(context, "昵称不能小2个字或者大于16个字",
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		if (sex == 0) {
			showToast("请选择性别");
			return false;
		}

		if (!TextUtils.isEmpty(introduce)) {
			int count = introduce.length();
			L.i("brief count:"+count);
			// Checked only when the intro is non-empty, with at most 34 units allowed.
			if (count > 34) {
				Toast.makeText(context, "简介不能大于34字", Toast.LENGTH_LONG)
						.show();
				return false;
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results come back here only after UserHead started an image pick. The image selector
		// then handles the result and updates the avatar view.
		if (mUserHead != null) {
			mUserHead.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class UpdateHandler extends HttpResponseHandler {
		@Override
        public void onSuccess(String data) throws Exception {
			JSONObject jObject = new JSONObject(data);
			// optInt yields 0 when "status" is missing. That is treated like any failure, and the
			// "data" text is shown as the reason if present.
			int status = jObject.optInt("status");
			String notice = jObject.optString("data");
			if (status == 1) {
				showToast("修改成功");
				UserInfoActivity.this.finish();
			} else {
				if (!TextUtils.isEmpty(notice)) {
					showToast(notice);
				}
			}


		}
		@Override
		public void onFailure(Throwable e) {
			// The generic toast appears only when HttpUtil has not already shown one for this
			// error, so the user never sees two toasts.
			if(!HttpUtil.hasShowErrorToast(e)){
				Toast.makeText(context, "修改失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
