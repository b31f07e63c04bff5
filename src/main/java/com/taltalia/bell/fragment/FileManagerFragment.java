/*
 * Shows media found by FileScanner in a grid with sticky headers, opens a tapped item in
 * ImagePagerActivity, and lets the user share, delete or save to the album the files checked in
 * edit mode. The adapter reports the checked paths through onResult, which also puts their count
 * in the title and enables sharing and deleting. setMode swaps the activity's tab menu for this
 * fragment's edit bar. Files reload on resume while nothing is selected, when the pager returns
 * result 200, and after deletion. Saving runs on the io scheduler and reports on the main thread;
 * its subscription is disposed in onDestroyView.
 */
package com.taltalia.bell.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.taltalia.common.util.FileSaver;
import com.taltalia.common.util.Logger;
import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.LoadingView;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.FileItem;
import com.taltalia.bell.utils.DeviceUtils;
import com.taltalia.bell.utils.FileScanner;
import com.taltalia.bell.callback.ResultListener;
import com.taltalia.bell.utils.SystemUtils;
import com.taltalia.bell.widget.stickygridheaders.FileGridAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tantos.vhOme.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFragment implements
		View.OnClickListener, MainTabActivity.OnContentShowCompletedListener, ResultListener {

	private ImageView shareButton;
	private ImageView deleteButton;
	private ImageView saveButton;
	private ImageView selectAllButton;
	/**
	 * Flipped after each select-all press, once adapter.checkAll has received the old value.
	 */
	private boolean allSelected = false;
	/**
	 * Kept so onDestroyView can dispose a save that is still running.
	 */
	private Disposable saveDisposable;

	private LinearLayout editBar;
	private View divider;
	private LinearLayout tabMenu;

	public EditMode mode;

	private StickyGridHeadersGridView gridView;
	private FileGridAdapter adapter;

	private FileScanner fileHelper;
	private View rootView;
	/**
	 * loadFiles replaces this reference with the scanner's list and passes it to the adapter; the
	 * grid tap sends the current list to the pager.
	 */
	private List<FileItem> files = new ArrayList<>();
	/**
	 * Null until the first onResult. While it is null or empty, share, delete and save do nothing.
	 */
	private List<String> selectedPaths;

	/**
	 * Blocks a second pager launch from repeated taps; set false on launch and true again in
	 * onResume.
	 */
	private boolean imageViewable;

	private MainTabActivity mainTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info("onCreateView()");
		rootView = inflater.inflate(R.layout.fragment_filemanager, null);
		// The host activity must be a MainTabActivity, or this cast throws.
		mainTab = (MainTabActivity) getActivity();
		mode = EditMode.Normal;
		setupTitle(rootView, getString(R.string.TB_File), 6);
		initViews();
		mainTab.setOnContentShowCompletedListener(this);
		return rootView;
	}

	private void initViews() {
		tabMenu = getActivity().findViewById(R.id.tab_menu);
		editIcon.setOnClickListener(this);
		cancelIcon = rootView.findViewById(R.id.iv_file_eidt_cancel);
		gridView = rootView.findViewById(R.id.file_grid);
		editBar = rootView.findViewById(R.id.ll_edit_info);
		divider = rootView.findViewById(R.id.v_cut_line);
		saveButton = rootView.findViewById(R.id.iv_file_save);
		saveButton.setOnClickListener(this);
		shareButton = rootView.findViewById(R.id.iv_file_share);
		deleteButton = rootView.findViewById(R.id.iv_file_delete);
		selectAllButton = rootView.findViewById(R.id.iv_all_select_file);
		selectAllButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		fileHelper = new FileScanner(getActivity());
		adapter = new FileGridAdapter(getActivity(), files, gridView, mode);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The pager opens only in normal mode and once per resume. It gets the whole list
				// plus the tapped index, and request code 100 is not checked when the result comes
				// back.
				if (mode == EditMode.Normal && imageViewable) {
					imageViewable = false;
					Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("image_urls", (Serializable) files);
					intent.putExtra("image_index", i);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false in edit mode leaves the event unconsumed.
				if (mode == EditMode.Edit) {
					return false;
				}

				if (mode == EditMode.Normal) {
					setMode(EditMode.Edit);
					// The pressed item becomes the first one selected.
					adapter.selectItem(position);
				}
				return true;
			}
		});

		// The save button and its divider appear only from Android 10.
		saveButton.setVisibility(DeviceUtils.isAndroid10OrLater() ? View.VISIBLE : View.GONE);
		divider.setVisibility(DeviceUtils.isAndroid10OrLater() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading is skipped while files are selected, because loadFiles clears the adapter's
		// selection; onHiddenChanged also lands here.
		if (selectedPaths == null || selectedPaths.isEmpty()) {
			loadFiles();
		}

		imageViewable = true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Hiding and showing the tab are mapped onto pause and resume, so showing it again reloads
		// files and re-arms imageViewable.
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 with data triggers a reload.
		if (resultCode == 200 && data != null) {
			loadFiles();
		}
	}

	public void loadFiles() {
		fileHelper.loadMedia(new FileScanner.MediaCallback() {
			@Override
			public void onLoaded(List<FileItem> items) {
				// Empties the old list, adopts the scanner's list, drops the selection and redraws
				// the grid with the dirty flag set.
				files.clear();
				files = items;
				adapter.clearSelection();
				adapter.setFiles(files);
				adapter.dirty = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backIcon) {
			

		} else if (v == editIcon) {
			setMode(EditMode.Edit);

		} else if (v == cancelIcon) {
			setMode(EditMode.Normal);
			// Leaving through cancel also resets the select-all toggle.
			allSelected = false;
		} else if (v == shareButton) {
			if (selectedPaths == null || selectedPaths.isEmpty())
				return;

			List<Uri> uriList = new ArrayList<>();
			String type = null;
			boolean allImage = true;
			for (int i = 0; i < selectedPaths.size(); i++) {
				File file = new File(selectedPaths.get(i));
				type = SystemUtils.getMimeType(file.getAbsolutePath());
				if (!type.startsWith("image/"))
					allImage = false;
				Uri uri;
				// From Android N a content URI from the FileProvider authority is shared, with
				// read permission granted below; older versions share a file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(BellApplication.getAppContext(), "com.tantos.vhOme.file_provider", file);
				} else {
					uri = Uri.fromFile(file);
				}

				uriList.add(uri);
			}

			Intent intent;
			// More than one URI needs ACTION_SEND_MULTIPLE with a URI list; a single one uses
			// ACTION_SEND with one stream.
			if (uriList.size() > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			} else {
				intent = new Intent(Intent.ACTION_SEND);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			if (uriList.size() > 1) {

				if (allImage) {
					intent.setType(type);
				} else {
					intent.setType("*/*");
				}

				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uriList);
			} else {
				intent.setType(type);
				intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
			}

			// Nothing starts when no app can handle the intent.
			if (SystemUtils.isIntentResolvable(getActivity(), intent)) {
				startActivity(intent);
			}
		} else if (v == deleteButton) {
			if (selectedPaths == null || selectedPaths.isEmpty())
				return;

			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.DM_Confirm_to_delete))
					.setPositiveButton(getString(R.string.FM_DeleteFile), (dialog, which) -> {
						onDeleteConfirmed(dialog, which);
					})
					.setNegativeButton(getString(R.string.CL_Cancel), (dialog, which) -> {
						onDeleteCancelled(dialog, which);
					}).create().show();

		} else if (v == selectAllButton) {
			// checkAll receives the value from before the flip below.
			adapter.checkAll(allSelected);
			if(allSelected){
				allSelected = false;
			}else {
				allSelected = true;
			}
		} else if (v == saveButton) {
			saveFiles(new LoadingDialog(getActivity()));
		}
	}

	/**
	 * deleteFiles already resets the title to zero; it is set again here.
	 */
	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		deleteFiles();
		// 顶部Title显示多少张
		setupTitle(rootView, getString(R.string.TB_File)+"("+0+")", 7);
	}

	private static void onDeleteCancelled(DialogInterface dialog, int which) {

	}

	/**
	 * The result of each delete is ignored, and the reload that follows clears the adapter's
	 * selection.
	 */
	protected void deleteFiles() {
		if (selectedPaths != null && !selectedPaths.isEmpty()) {
			for (String path : selectedPaths) {
				File file = new File(path);
				file.delete();
			}
		}
		// 顶部Title显示多少张
		setupTitle(rootView, getString(R.string.TB_File)+"("+0+")", 7);
		loadFiles();
	}

	private void saveFiles(LoadingView loadingView) {
		if (selectedPaths == null || selectedPaths.isEmpty())
			return;

		loadingView.showLoading();
		// The file copying runs on the io scheduler, and the observer runs on the main thread.
		Observable.create(emitter -> checkFilesSaved(emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Object>() {
					@Override
					public void onSubscribe(Disposable d) {
						saveDisposable = d;
					}

					@Override
					public void onNext(Object obj) {
						// The null check on saveButton stops updates once the view fields are
						// gone. Success hides the loading view, failure stops it, and both paths
						// clear the selection and show a toast.
						Boolean success = (Boolean) obj;

						if (saveButton == null)
							return;

						selectedPaths.clear();
						adapter.dirty = true;
						adapter.notifyDataSetChanged();

						allSelected = false;
						if (success) {
							loadingView.hideLoading(null);
						} else {
							loadingView.stopLoading();
						}

						showToast(getString(success ? R.string.DM_Device_Save : R.string.DM_Operation_Fail));
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Every file is attempted even after one fails, and the result is true only if all succeed.
	 * For example, with three files and the second failing, all three are tried and false is
	 * emitted.
	 */
	private void checkFilesSaved(ObservableEmitter emitter) {
		boolean success = true;
		for (String path : selectedPaths) {
			File file = new File(path);
			if (!FileSaver.saveToAlbum(BellApplication.getAppContext(), file)) {
				success = false;
			}
		}

		emitter.onNext(success);
		emitter.onComplete();
	}

	/**
	 * The adapter's mode is set before the bars change. The selection listener is registered only
	 * in edit mode and removed in normal mode.
	 */
	public void setMode(EditMode mode) {
		this.mode = mode;
		adapter.setMode(mode);
		if (mode == EditMode.Edit) {
			tabMenu.setVisibility(View.GONE);
			adapter.setOnItemSelectorListener(this);

			// 顶部Title显示多少张
			setupTitle(rootView, getString(R.string.TB_File)+"("+0+")", 7);

			cancelIcon.setOnClickListener(this);
			editBar.setVisibility(View.VISIBLE);
			Display display = getActivity().getWindowManager().getDefaultDisplay();  
		    int screenHeight = display.getHeight();  
		    display.getWidth();
			ViewGroup.LayoutParams layoutParams = editBar.getLayoutParams();
            // The edit bar takes 23/264 of the screen height; multiplying first keeps precision,
            // so a 1920-pixel screen gives 44160 / 264 = 167.
            layoutParams.height = screenHeight * 23 / 264;
            editBar.setLayoutParams(layoutParams);
			// Share and delete stay disabled until onResult reports a count above zero.
			shareButton.setEnabled(false);
			deleteButton.setEnabled(false);

		} else if (mode == EditMode.Normal) {
			tabMenu.setVisibility(View.VISIBLE);
			adapter.setOnItemSelectorListener(null);
			setupTitle(rootView, getString(R.string.TB_File), 6);
			editBar.setVisibility(View.GONE);
			adapter.clearSelection();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info("onDestroyView()");
		// A save still running reports to no view once this one is gone.
		if (saveDisposable != null) saveDisposable.dispose();
		// The file list is cleared and the adapter released along with the view.
		files.clear();
		adapter.clearSelection();
		adapter.release();
	}

	@Override
	public void onResult(int action, Object data) {
		setupTitle(rootView, getString(R.string.TB_File)+"("+action+")", 7);
		this.selectedPaths = (List<String>) data;
		if(action > 0){
			shareButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}else if(action == 0){
			shareButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
}
