/*
 * Shows a full-screen dialog previewing a photo and reports whether the user accepts it. The
 * constructor starts a thread that reads the thumbnail file and decodes it into a bitmap, posting
 * START and END to a handler on the main thread. START shows a progress dialog. END closes it,
 * shows this dialog unless the owning activity is finishing, and puts the bitmap into the image
 * view, so the dialog displays itself once loading ends. OK, Cancel or any other dismissal reports
 * to ButtonListener with the original path, true only for OK.
 */
package com.zendeza.ccbad.pi.lovecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.util.FileUtil;

/**
 * 拍照上传-上传照片对话框
 */
@SuppressLint("HandlerLeak")
public class PhotoUploadDialog extends Dialog implements android.view.View.OnClickListener
{
	private final Button btnOk;
	private final Button btnCancel;
	private final ImageView ivPhoto;
	/**
	 * May be null, in which case the choice is simply not reported.
	 */
	private final ButtonListener listener;
	/**
	 * Returned to the listener; the preview itself is decoded from thumbPath.
	 */
	private String originalPath;
	private String thumbPath;
	/**
	 * Set on the loader thread before END is sent, and read on the main thread when END is
	 * handled.
	 */
	private Bitmap bitmap;
	private final Handler handler;
	private static final int START = 0;
	private static final int END = 1;

	public PhotoUploadDialog(final Context context, String originalPath , final String thumbPath , final ButtonListener listener)
	{
		super(context, R.style.soft_info_dialog);
		setContentView(R.layout.view_photo_upload_dialog);
		this.listener = listener;
		this.originalPath = originalPath ;
		this.thumbPath = thumbPath;
		this.handler = new Handler()
		{
			// Held inside the handler so START and END share one progress dialog; cleared on END
			// so a later START builds a fresh one.
			private MyProgressDialog myProDlg;
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case START:
					if (myProDlg == null)
					{
						myProDlg = new MyProgressDialog(context);
					}
					myProDlg.setMessage("正在加载图片...");
					myProDlg.setClosable(false);
					myProDlg.show();
					break;
				case END:
					if (myProDlg != null)
					{
						myProDlg.close();
						myProDlg = null;
					}
					if(context != null)
					{
						// Skips showing the dialog over an activity that is already finishing,
						// where adding a window is not expected to succeed.
						if(context instanceof Activity)
						{
							if(!((Activity)context).isFinishing())
							{
								PhotoUploadDialog.this.show();
							}
						}
						else
						{
							PhotoUploadDialog.this.show();
						}
					}
					
					// If decoding failed the bitmap is null and the image view is left empty.
					if (PhotoUploadDialog.this.ivPhoto != null)
					{
						PhotoUploadDialog.this.ivPhoto.setImageBitmap(PhotoUploadDialog.this.bitmap);
					}
					break;
				default:
					break;
				}
			}
		};
		this.btnOk = (Button) this.findViewById(R.id.btnOk);
		this.btnCancel = (Button) this.findViewById(R.id.btnCancel);
		this.ivPhoto = (ImageView) this.findViewById(R.id.ivPhoto);
		this.btnOk.setOnClickListener(this);
		this.btnCancel.setOnClickListener(this);
		// Routes back-button or outside dismissal through onclickCancel, so every close reports a
		// result.
		this.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				onclickCancel();
			}
		});

		// 获得窗体
		final Window window = getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		wl.gravity = Gravity.CENTER;
		// 设置对话框大小
		wl.height = LayoutParams.FILL_PARENT;
		wl.width = LayoutParams.FILL_PARENT;
		window.setAttributes(wl);
		// Started from the constructor, so loading begins as soon as the dialog is built and
		// before any caller could show it.
		final Thread newThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PhotoUploadDialog.this.handler.sendEmptyMessage(START);
				final String filePath = thumbPath;
				final byte[] fileBytes = FileUtil.getFileBytes(filePath);
				PhotoUploadDialog.this.bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
				PhotoUploadDialog.this.handler.sendEmptyMessage(END);
			}

		});
		newThread.start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnOk:
			onclickOK();
			break;
		case R.id.btnCancel:
			onclickCancel();
			break;
		default:
			break;
		}
	}

	private void onclickOK()
	{
		// The dismiss listener is removed first so dismiss() does not also report a cancel; the
		// listener receives exactly one call.
		setOnDismissListener(null);
		dismiss();
		if (listener != null)
		{
			listener.onClick(true, originalPath);
		}
	}

	private void onclickCancel()
	{
		// Removed here too because the onDismiss path itself calls this method, and without it the
		// cancel would be reported twice.
		setOnDismissListener(null);
		dismiss();
		if (listener != null)
		{
			listener.onClick(false, originalPath);
		}
	}

	@Override
	protected void onStop()
	{
		HandlerUtil.remove(this.handler);
		super.onStop();
	}

	public interface ButtonListener
	{
		/**
		 * onok is true only for the OK button; filePath is always the original path given to the
		 * constructor.
		 */
		public void onClick(boolean onok, String filePath);
	}

}
