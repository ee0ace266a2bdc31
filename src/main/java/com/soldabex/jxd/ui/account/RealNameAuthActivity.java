/*
 * Collects a user's real name, ID number, sex and photos of both sides of an ID card, then submits
 * them for identity verification. Each photo is taken with the camera or picked from the gallery;
 * the result comes back through onActivityResult, which hands the file to uploadPic. uploadPic
 * compresses the image and uploads it in chunks on a background task, keeping the server path and
 * byte size for that side. realNameAuth refuses to submit until both paths exist, then sends the
 * text fields, the file names, the paths and the sizes, and returns RESULT_OK to the caller on
 * success. The pending camera file is kept in the instance state because the activity can be
 * recreated while the camera is open.
 */
package com.soldabex.jxd.ui.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.Compress;
import cn.zytec.android.utils.LogUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.util.SelectPictureUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class RealNameAuthActivity extends BaseHeaderBarActivity {

	/**
	 * Base names given to the camera helper for the temporary photo file of each side.
	 */
	private static final String ID_CARD_FRONT_SIDE_IMAGE_NAME = "id_card_image_front_side";
	private static final String ID_CARD_BACK_SIDE_IMAGE_NAME = "id_card_image_back_side";
	/** 每次读取的字节数 */
	private static final int BUFFER_SIZE = 1024 * 128;
	/** 图片限定的最大值 */
	private static final int PIC_MAX_SIZE = 2 * 1024 * 1024;

	/**
	 * Set only in onActivityResult; realNameAuth sends their getName() values.
	 */
	private File idCardFontImage;
	private File idCardBackImage;
	/**
	 * File the camera writes into, set before the camera starts and read when its result arrives;
	 * it is also saved in the instance state.
	 */
	private File curCameraImage;

	/**
	 * Compressed byte counts, recorded during upload and sent with the verification request.
	 */
	private int frontImageSize;
	private int backImageSize;
	private BizDataAsyncTask<String> uploadPicTask;
	private BizDataAsyncTask<Void> realNameAuthTask;
	/**
	 * Server paths returned by the last chunk of each upload; they stay null until that side's
	 * upload succeeds, and realNameAuth blocks submission while either is null.
	 */
	private String frontTargetPath;
	private String backTargetPath;

	private EditText edtRealName;
	private EditText edtIdNumber;
	private TextView tvMale;
	private TextView tvFemale;
	private TextView tvFontImageUploaded;
	private TextView tvBackImageUploaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_auth);
		setHeaderTitle(R.string.autonym_auth);
		init();
		// Without this, a result that arrives after the activity is recreated would find
		// curCameraImage null.
		if (savedInstanceState != null) {
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	private void init() {
		edtRealName = (EditText) findViewById(R.id.edt_real_name);
		edtIdNumber = (EditText) findViewById(R.id.edt_id_number);
		tvMale = (TextView) findViewById(R.id.tv_male);
		tvFemale = (TextView) findViewById(R.id.tv_female);
		tvFontImageUploaded = (TextView) findViewById(R.id.tv_font_image_uploaded);
		tvBackImageUploaded = (TextView) findViewById(R.id.tv_back_image_uploaded);
		// Male is selected by default, so one of the two options is always selected.
		tvMale.setSelected(true);
		tvMale.setOnClickListener(this);
		tvFemale.setOnClickListener(this);
		findViewById(R.id.btn_choose_id_card_front_side).setOnClickListener(this);
		findViewById(R.id.btn_choose_id_card_back_side).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	/**
	 * @param isFontSide
	 *            是否为身份证正面
	 */
	private void chooseIdCardImage(final boolean isFontSide) {
		// Item index 0 opens the camera and 1 opens the gallery, matching the order of
		// R.array.select_picture.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					if (isFontSide) {
						getImageFromCamare(ID_CARD_FRONT_SIDE_IMAGE_NAME, ExtraConfig.RequestCode.REQUEST_CODE_SELECT_FRONT_PIC_FROM_CAMERA);
					} else {
						getImageFromCamare(ID_CARD_BACK_SIDE_IMAGE_NAME, ExtraConfig.RequestCode.REQUEST_CODE_SELECT_BACK_PIC_FROM_CAMERA);
					}
					break;

				case 1:
					if (isFontSide) {
						getImageFromFilesystem(ExtraConfig.RequestCode.REQUEST_CODE_SELECT_FRONT_PIC_FROM_SD_CARD);
					} else {
						getImageFromFilesystem(ExtraConfig.RequestCode.REQUEST_CODE_SELECT_BACK_PIC_FROM_SD_CARD);
					}
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * If the camera helper throws, a toast is shown and curCameraImage keeps its old value.
	 */
	private void getImageFromCamare(String tempimageName, int code) {
		try {
			curCameraImage = SelectPictureUtil.selectPicFromCamera(this, tempimageName, code);
		} catch (Exception e) {
			AlertUtil.t(this, R.string.opreation_failure);
		}
	}

	private void getImageFromFilesystem(int code) {
		SelectPictureUtil.selectPicFromSdCard(this, code);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// tvMale and tvFemale act as a radio pair: selecting one clears the other, and tapping the
		// selected one changes nothing.
		case R.id.tv_male:
			if (!tvMale.isSelected()) {
				tvMale.setSelected(true);
				tvFemale.setSelected(false);
			}
			break;

		case R.id.tv_female:
			if (!tvFemale.isSelected()) {
				tvFemale.setSelected(true);
				tvMale.setSelected(false);
			}
			break;

		case R.id.btn_choose_id_card_front_side:
			chooseIdCardImage(true);
			break;

		case R.id.btn_choose_id_card_back_side:
			chooseIdCardImage(false);
			break;

		case R.id.btn_submit:
			SoftInputUtil.hideSoftKeyboard(edtIdNumber);
			realNameAuth();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a BizDataAsyncTask. On success, only the side named by isBack gets the returned path
	 * and the visible "uploaded" mark.
	 */
	private void uploadPic(final File file, final boolean isBack) {
		uploadPicTask = new BizDataAsyncTask<String>(getWaitingView()) {

			@Override
			protected void onExecuteSucceeded(String result) {
				if (isBack) {
					backTargetPath = result;
					tvBackImageUploaded.setVisibility(View.VISIBLE);
				} else {
					frontTargetPath = result;
					tvFontImageUploaded.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				String targetPath = "";
				byte[] buffer = new byte[BUFFER_SIZE];// 下面读取用的
				int count = 0;
				// The file is decoded and compressed into a bitmap, then into an in-memory stream.
				// available() on that stream gives the total compressed length.
				Bitmap bitmap = Compress.compressPicToBitmap(file);
				ByteArrayInputStream bis = (ByteArrayInputStream) Compress.compressPic(bitmap);
				int size = bis.available();
				// 防止后台上传超过2M
				if (size > PIC_MAX_SIZE) {
					throw new ZYException("上传的图片超过了2M");
				}

				if (isBack) {
					backImageSize = size;
				} else {
					frontImageSize = size;
				}
				size = bis.available();// 上传图片的大小
				try {
					// 分块上传，每次带上前一块返回的路径
					while ((count = bis.read(buffer)) != -1) {
						targetPath = AccountBiz.uploadPic(targetPath, file.getName(), buffer, count);
					}
					bis.close();
				} catch (IOException e) {
					throw new ZYException(e);
				}
				return targetPath;
			}
		};
		uploadPicTask.execute();
	}

	private void realNameAuth() {
		final String realName = edtRealName.getText().toString().trim();
		// Fields are trimmed before the empty checks. Validation stops at the first failure and
		// focuses the empty field.
		if (StringUtil.isEmpty(realName)) {
			AlertUtil.t(this, R.string.msg_please_input_real_name);
			edtRealName.requestFocus();
			return;
		}

		final String idNumber = edtIdNumber.getText().toString().trim();
		if (StringUtil.isEmpty(idNumber)) {
			AlertUtil.t(this, R.string.msg_please_input_id_number);
			edtIdNumber.requestFocus();
			return;
		}

		if (frontTargetPath == null) {
			AlertUtil.t(this, R.string.msg_please_upload_font_image);
			return;
		}

		if (backTargetPath == null) {
			AlertUtil.t(this, R.string.msg_please_upload_back_image);
			return;
		}

		// Sex code sent to the server: 2 for female, 1 for male.
		final int sex = tvFemale.isSelected() ? 2 : 1;

		realNameAuthTask = new BizDataAsyncTask<Void>(getWaitingView()) {

			@Override
			protected void onExecuteSucceeded(Void result) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Sends both the local file names and the server paths with the sizes.
				AccountBiz.realNameAuth(realName, idNumber, sex, idCardFontImage.getName(), idCardBackImage.getName(), frontTargetPath,
						backTargetPath, frontImageSize, backImageSize);
				return null;
			}
		};
		realNameAuthTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels any task still running so it does not call back into a destroyed activity.
		if (uploadPicTask != null) {
			uploadPicTask.cancel(true);
		}
		if (realNameAuthTask != null) {
			realNameAuthTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick is ignored, so the previously chosen image and its uploaded path stay
		// in effect.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Camera results reuse the file set before launch. Gallery results resolve a file path
		// from the returned intent.
		case ExtraConfig.RequestCode.REQUEST_CODE_SELECT_FRONT_PIC_FROM_CAMERA: // 正面，拍照
			idCardFontImage = curCameraImage;
			LogUtil.e(idCardFontImage.getAbsolutePath());
			uploadPic(idCardFontImage, false);
			break;

		case ExtraConfig.RequestCode.REQUEST_CODE_SELECT_FRONT_PIC_FROM_SD_CARD: // 正面，相册
			String path = SelectPictureUtil.getPicRealPathFromURI(this, data);
			idCardFontImage = new File(path);
			LogUtil.e(path);
			uploadPic(idCardFontImage, false);
			break;

		case ExtraConfig.RequestCode.REQUEST_CODE_SELECT_BACK_PIC_FROM_CAMERA: // 反面，拍照
			idCardBackImage = curCameraImage;
			LogUtil.e(idCardBackImage.getAbsolutePath());
			uploadPic(idCardBackImage, true);
			break;

		case ExtraConfig.RequestCode.REQUEST_CODE_SELECT_BACK_PIC_FROM_SD_CARD: // 反面，相册
			String backPath = SelectPictureUtil.getPicRealPathFromURI(this, data);
			idCardBackImage = new File(backPath);
			LogUtil.e(backPath);
			uploadPic(idCardBackImage, true);
			break;

		default:
			break;
		}
	}

}
