/*
 * Shows a three-column grid of the device's JPEG and PNG images from MediaStore, grouped by parent
 * folder, and returns the chosen file paths to the caller as a string list under EXTRA_RESULT.
 * onCreate reads the options, with fallbacks from string resources, and builds the image and
 * folder adapters. onInitData then asks for storage permission and runs a loader whose results
 * fill both adapters. Tapping a folder refills the grid. The camera tile launches the system
 * camera into a temp file that survives recreation through the saved state. onActivityResult
 * either returns that photo at once or inserts and selects it. Both adapters, the Done button and
 * the result read the same selection list owned by the image adapter.
 */
package com.dalviria.easyandroid.imageselector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.file.FileProviderUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Callers start this for a result: RESULT_OK carries the ArrayList of selected paths, while multi
 * mode finishing with nothing selected yields RESULT_CANCELED.
 */
public class ImageSelectorActivity extends EasyActivity {
    /**
     * Request code matched in onActivityResult to recognise the camera app's answer.
     */
    public static final int REQUEST_CAMERA = 10042;
    /**
     * 单选或多选
     */
    public static final String EXTRA_MULTI_MODE = "EXTRA_MULTI_MODE";
    /**
     * 默认选择集
     */
    public static final String EXTRA_SELECTED_LIST = "EXTRA_SELECTED_LIST";
    /**
     * 最多选择几张图
     */
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    /**
     * 是否显示拍照按钮
     */
    public static final String EXTRA_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    /**
     * 选择结果
     */
    public static final String EXTRA_RESULT = "EXTRA_RESULT";


    /**
     * Done button text in the title bar; it is only assigned in multi mode, so in single mode it
     * stays null and updateDoneText does nothing.
     */
    private TextView mTitleRightText;
    private TitleBar mTitleBar;
    private ImageSelectorAdapter mAdapter;
    private FolderSelectorAdapter mFolderAdapter;
    private TextView selectorFolderTextView;
    private RecyclerView mRecyclerView;
    /**
     * Folder list panel shown and hidden with slide animations by the folder label and by picking
     * a folder.
     */
    private RecyclerView mFolderRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTempFile must be restored before any result arrives, because the activity can be
        // recreated while the camera app runs; without it onActivityResult would see null and drop
        // the photo.
        if (savedInstanceState != null) {
            mTempFile = (File) savedInstanceState.getSerializable("mTempFile");
        }
        setContentView(R.layout.image_selector_activity);
        Intent intent = getIntent();
        // Each option falls back to a string resource, and the booleans are true only when that
        // resource is exactly "1"; for example, with no extra and a resource of "0", the camera
        // tile is off.
        boolean showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, TextUtils.equals(getString(R.string.image_selector_show_camera),"1"));
        boolean multiMode = intent.getBooleanExtra(EXTRA_MULTI_MODE,TextUtils.equals(getString(R.string.image_selector_multi_mode),"1"));
        // The default maximum is parsed from a resource, so a non-numeric value there throws
        // NumberFormatException here.
        int maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Integer.parseInt(getString(R.string.image_selector_max_count)));
        ArrayList<String> selectedList = new ArrayList<>();
        // A preselection is honoured only in multi mode; single mode always starts with an empty
        // list.
        if (multiMode && intent.hasExtra(EXTRA_SELECTED_LIST)) {
            selectedList = intent.getStringArrayListExtra(EXTRA_SELECTED_LIST);
        }

        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mTitleBar.setTitle(R.string.image_selector_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));


        selectorFolderTextView = ViewFindUtils.findView(this,R.id.image_selector_folder);
        selectorFolderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick debounces repeated taps so the animation is not restarted
                // mid-way.
                if (ClickUtils.isFastClick()){
                    return;
                }
                // Toggles the panel: slide out and hide when it is visible, otherwise slide in and
                // show.
                if (mFolderRecyclerView.getVisibility() == View.VISIBLE){
                    mFolderRecyclerView.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this,R.anim.easy_push_bottom_out));
                    mFolderRecyclerView.setVisibility(View.GONE);
                    return;
                }
                mFolderRecyclerView.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this,R.anim.easy_push_bottom_in));
                mFolderRecyclerView.setVisibility(View.VISIBLE);

            }
        });

        try {
            // Reads the permissions this app declares in its manifest; if CAMERA is not among
            // them, the tile is forced off even when the caller asked for it, because a runtime
            // request for an undeclared permission cannot be granted.
            List<String> requestedPermissionsList = Arrays.asList(this.getPackageManager().getPackageInfo(this.getPackageName(),PackageManager.GET_PERMISSIONS).requestedPermissions);
            if (!requestedPermissionsList.contains("android.permission.CAMERA")){
                showCamera = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The adapter keeps selectedList by reference, so later selections mutate this same list.
        mAdapter = new ImageSelectorAdapter(this, showCamera, multiMode, maxCount, selectedList);
        mRecyclerView = ViewFindUtils.findView(this,R.id.image_selector_recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);

        mFolderAdapter = new FolderSelectorAdapter(this);
        mFolderRecyclerView = ViewFindUtils.findView(this,R.id.image_selector_folder_recyclerview);
        mFolderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFolderRecyclerView.setAdapter(mFolderAdapter);



        // The Done action exists only in multi mode; its initial text is replaced right away by
        // updateDoneText.
        if (multiMode) {
            TextView doneText = (TextView) mTitleBar.setRightAction(new TitleBar.AbstractAction("1") {
                @Override
                public void performAction(View view) {
                    // Returns the live selection if it is non-empty, otherwise cancels; the
                    // activity finishes in both cases.
                    if (mAdapter.getSelectList() != null && mAdapter.getSelectList().size() > 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(EXTRA_RESULT, mAdapter.getSelectList());
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
            mTitleRightText = doneText;
            updateDoneText();
        }

    }

    @Override
    public void onInitData() {
        // The gallery is queried only after READ_EXTERNAL_STORAGE is granted; a denial closes the
        // screen through onBackPressed.
        EasyPermission.with(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .start(new EasyPermission.PermissionCallback() {

                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissionList) {
                        // Loader id 0 is reused by LoaderManager across configuration changes, so
                        // onLoadFinished can run again with the existing cursor and rebuild both
                        // adapters.
                        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                            // Linear search by absolute directory path; returns null when the list
                            // is null or no folder matches.
                            private Folder getFolderByPath(ArrayList<Folder> folderList, String path) {
                                if (folderList != null) {
                                    for (Folder folder : folderList) {
                                        if (TextUtils.equals(folder.getPath(), path)) {
                                            return folder;
                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                                // Of these columns, only DATA, DISPLAY_NAME and DATE_ADDED are
                                // read later.
                                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE};
                                // Keeps rows with a positive size and a JPEG or PNG MIME type,
                                // newest first, so every folder's list is also newest first.
                                return new CursorLoader(ImageSelectorActivity.this,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        MediaStore.Images.Media.SIZE + " >0 AND (" + MediaStore.Images.Media.MIME_TYPE + " =? OR " + MediaStore.Images.Media.MIME_TYPE + " =?) ",
                                        new String[]{"image/jpeg", "image/png"},
                                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                            }

                            @Override
                            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                                if (data != null) {
                                    ArrayList<Image> imageList = new ArrayList<>();
                                    ArrayList<Folder> folderList = new ArrayList<>();
                                    // For an empty cursor, neither adapter is touched, so
                                    // setCamera is not called either.
                                    if (data.getCount() > 0) {
                                        data.moveToFirst();
                                        do {
                                            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                            String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                            long dateTime = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                            // Skips rows with no path and rows whose file no
                                            // longer exists on disk.
                                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                                continue;
                                            }
                                            // 跳过该目录下的图片
                                            if (path.startsWith("/storage/emulated/999/")) {
                                                continue;
                                            }
                                            // An image with an empty display name is neither shown
                                            // in the grid nor counted in any folder, because image
                                            // stays null.
                                            Image image = null;
                                            if (!TextUtils.isEmpty(name)) {
                                                image = new Image(path, name, dateTime);
                                                imageList.add(image);
                                            }
                                            // Images are grouped by the absolute path of their
                                            // parent directory.
                                            File folderFile = new File(path).getParentFile();
                                            if (image != null && folderFile != null && folderFile.exists()) {
                                                String fp = folderFile.getAbsolutePath();
                                                Folder f = getFolderByPath(folderList, fp);
                                                // Whether the folder is new is recorded before f is
                                                // reassigned, so the folder is added to the list
                                                // exactly once.
                                                boolean isNewFolder = f == null;
                                                if (f == null) {
                                                    f = new Folder(folderFile.getName(), fp, image);
                                                }
                                                f.getImages().add(image);
                                                // When the first real folder is about to be added,
                                                // an aggregate entry with an empty path and this
                                                // image as cover goes in first, so it always sits at
                                                // index 0; for /a/x.jpg then /b/y.jpg the list
                                                // becomes [aggregate, a, b]. The folder adapter
                                                // relies on index 0 being this entry.
                                                if (folderList.size() <= 0) {
                                                    folderList.add(new Folder("全部图片", "", image));
                                                }
                                                if (isNewFolder) {
                                                    folderList.add(f);
                                                }
                                            }
                                        } while (data.moveToNext());

                                        // setCamera resets the grid to only the camera
                                        // placeholder, or to nothing, so the appended images
                                        // follow it and the camera stays at position 0.
                                        mAdapter.setCamera();
                                        mAdapter.addItems(imageList);
                                        mFolderAdapter.setItems(folderList);
                                    }
                                }
                            }

                            // Nothing is released here; the adapters keep their lists.
                            @Override
                            public void onLoaderReset(Loader<Cursor> loader) {

                            }
                        });

                    }


                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissionList) {
                        ImageSelectorActivity.this.onBackPressed();
                    }
                });
    }

    /**
     * Enables Done only with at least one selection, then fills the formatted label with the done
     * word, the count and the maximum; for example, 2 of 9 selected passes "2" and "9".
     */
    public void updateDoneText() {
        if (mTitleRightText != null) {
            int count = 0;
            if (mAdapter != null && mAdapter.getSelectList().size() > 0) {
                mTitleRightText.setEnabled(true);
                count = mAdapter.getSelectList().size();
            } else {
                mTitleRightText.setEnabled(false);
            }
            HanziFantiUtils.setTextFt(mTitleRightText,getString(R.string.image_selector_action_button_string,getString(R.string.image_selector_action_done), count + "", mAdapter.getMaxCount() + ""));
        }
    }

    /**
     * 拍照输出的临时文件
     */
    private File mTempFile = null;

    /**
     * Asks for CAMERA at runtime, then checks that some app handles ACTION_IMAGE_CAPTURE before
     * creating the output file.
     */
    public void showCameraAction() {
        EasyPermission.with(this).permissions(Manifest.permission.CAMERA)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissionList) {
                        // 跳转到系统照相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            // 设置系统相机拍照后的输出路径
                            try {
                                // createTempFile creates an empty file on disk, so a successful
                                // call makes the exists check below pass.
                                File tempDir = new File(CacheUtils.getCacheTmpDir(ImageSelectorActivity.this));
                                mTempFile = File.createTempFile("IMG_", ".jpg", tempDir);
                            } catch (IOException e) {
                                mTempFile = null;
                                LogUtils.e(e, e.getMessage());
                            }
                            // If createTempFile failed, mTempFile is null.
                            if (mTempFile != null && mTempFile.exists()) {
                                // The camera writes the full-size photo into mTempFile through a
                                // FileProvider content URI, because plain file URIs cannot be
                                // handed to another app on newer Android versions.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(getBaseContext() ,mTempFile));
                                ImageSelectorActivity.this.startActivityForResult(intent, REQUEST_CAMERA);
                            } else {
                                // Shown when the temp file could not be created.
                                ToastUtils.show(ImageSelectorActivity.this, R.string.image_selector_error_image_not_exist);
                            }
                        } else {
                            ToastUtils.show(ImageSelectorActivity.this, R.string.image_selector_msg_no_camera);
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissionList) {
                        ToastUtils.show(ImageSelectorActivity.this, R.string.image_selector_permission_camera);
                    }
                });


    }

    /**
     * Even a single pick is wrapped in a one-element list, so callers read the same result shape
     * in both modes.
     */
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera output path across process or activity recreation; it is read
        // back in onCreate.
        outState.putSerializable("mTempFile", mTempFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request is handled; other results just go to the superclass.
        if (requestCode == REQUEST_CAMERA) {
            if (mTempFile != null && resultCode == RESULT_OK) {
                // Single mode returns the photo immediately. Multi mode inserts it at position 1,
                // right after the camera tile, and selects it; a fresh path is not yet in the
                // list, so select adds it and the count rises, for example from 2 to 3.
                if (!mAdapter.isMultiMode()) {
                    onSingleImageSelected(mTempFile.getAbsolutePath());
                } else {
                    Image image = new Image(mTempFile.getAbsolutePath(), mTempFile.getName(), mTempFile.lastModified());
                    mAdapter.addItem(1, image);
                    mAdapter.select(image, 1);
                }
            } else if (mTempFile != null && mTempFile.exists()) {
                mTempFile.delete();
            }
        }
    }

    //文件夹选择适配器
    class FolderSelectorAdapter extends CommonAdapter<Folder> {

        /**
         * Index of the highlighted folder row; 0 is the aggregate entry, which matches the grid
         * shown after the first load.
         */
        private int chooseItem = 0;

        public FolderSelectorAdapter(EasyActivity activity) {
            super(activity, R.layout.image_selector_folder_item);
        }


        @Override
        public void convert(ViewHolder holder, Folder item, int position) {
            if (item != null) {
                holder.setTextFt(R.id.image_selector_folder_item_name, item.getName());
                // The aggregate row at position 0 hides its count; every other row shows its
                // number of images.
                holder.setVisibility(R.id.image_selector_folder_item_size,position == 0 ? View.GONE : View.VISIBLE);
                holder.setVisibility(R.id.image_selector_folder_item_indicator,position == chooseItem ? View.VISIBLE : View.INVISIBLE);
                // A folder without an image list shows "*" in place of a count.
                if (item.getImages() != null) {
                    holder.setTextFt(R.id.image_selector_folder_item_size, item.getImages().size() + activity.getString(R.string.image_selector_photo_unit));
                } else {
                    holder.setTextFt(R.id.image_selector_folder_item_size, "*" + activity.getString(R.string.image_selector_photo_unit));
                }
                // The cover is loaded from the file path of the folder's cover image.
                if (item.getCover() != null) {
                    GlideUtils.with(activity).load(new File(item.getCover().getPath())).centerCrop().into((ImageView) holder.getView(R.id.image_selector_folder_item_cover));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()){
                            return;
                        }
                        // Both the old and the new rows are refreshed so the indicator moves from
                        // one to the other.
                        int lastItem = chooseItem;
                        chooseItem = position;
                        notifyItemChanged(lastItem);
                        notifyItemChanged(position);
                        //点击第一条item 显示全部图片
                        if (position == 0) {
                            mAdapter.setCamera();
                            ArrayList<Image> images = new ArrayList<>();
                            // Concatenates every entry's images in folder order, index 0 included,
                            // so this grid is ordered folder by folder, newest first within each,
                            // rather than by date overall.
                            for (int index = 0; index < getList().size(); index++) {
                                images.addAll(getItem(index).getImages());
                            }
                            mAdapter.addItems(images);
                        } else {
                            // setCamera runs first so the camera tile stays at position 0 in a
                            // folder's view too.
                            mAdapter.setCamera();
                            mAdapter.addItems(item.getImages());
                        }
                        // The panel closes after each pick.
                        mFolderRecyclerView.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this, R.anim.easy_push_bottom_out));
                        mFolderRecyclerView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    //图片选择适配器
    class ImageSelectorAdapter extends MultiItemTypeAdapter<Image> {

        /**
         * Decides whether setCamera puts the placeholder tile at the top of the grid.
         */
        private boolean showCamera;

        /**
         * Checked on every tap: single mode returns the tapped path at once, while multi mode
         * toggles its selection.
         */
        private boolean multiMode;

        /**
         * Upper bound on the selection, enforced by both the image and the camera tiles.
         */
        private int maxCount;

        /**
         * The very list passed in from onCreate; select mutates it in place, and the Done button
         * and result read it directly.
         */
        private ArrayList<String> selectList;

        /**
         * Two view delegates split the items by Image.isCamera: the placeholder gets the camera
         * layout, and every other item gets the image layout.
         */
        public ImageSelectorAdapter(ImageSelectorActivity activity, boolean showCamera, boolean multiMode, int maxCount, ArrayList<String> selectList) {
            super(activity);
            this.showCamera = showCamera;
            this.multiMode = multiMode;
            this.maxCount = maxCount;
            this.selectList = selectList;
            addItemViewDelegate(new ItemDelegateCamera());
            addItemViewDelegate(new ItemDelegateImage());
        }

        /**
         * Called before each addItems so the list starts either with a camera placeholder Image
         * (empty path, camera flag true) or empty.
         */
        public void setCamera(){
            if (isShowCamera()){
                setItem(new Image("", "", 0L, true));
            } else {
                setItems(new ArrayList<Image>());
            }

        }

        public boolean isShowCamera() {
            return showCamera;
        }

        public boolean isMultiMode() {
            return multiMode;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public ArrayList<String> getSelectList() {
            return selectList;
        }

        /**
         * Appends to the current selection rather than replacing it, and only for paths found in
         * the current list; the check uses List.contains, so it depends on how Image defines
         * equals for a probe built from the path alone.
         */
        public void setSelectList(ArrayList<String> selectList) {
            for (int i = 0; selectList != null && i < selectList.size(); i++) {
                if (getList() != null && getList().contains(new Image(selectList.get(i), "", 0L))) {
                    getSelectList().add(selectList.get(i));
                }
            }
            notifyDataSetChanged();
        }

        /**
         * 更新选择集
         *
         * @param image 图片
         * @param position 图片所在位置
         */
        public void select(Image image, int position) {
            // Toggles by path; position is only used to repaint that cell, and the Done label is
            // refreshed afterwards.
            if (getSelectList().contains(image.getPath())) {
                getSelectList().remove(image.getPath());
            } else {
                getSelectList().add(image.getPath());
            }
            notifyItemChanged(position);
            updateDoneText();
        }

        //拍照项
        public class ItemDelegateCamera implements ItemViewDelegate<Image> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_camera;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                return item.isCamera();
            }

            @Override
            public void convert(ViewHolder holder, Image item, int position) {
                if (item != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()){
                                return;
                            }

                            // The camera is blocked when the selection is full, because in multi
                            // mode the new shot would be auto-selected; for example, with a
                            // maximum of 9 and 9 selected, a toast names 9.
                            if (maxCount == getSelectList().size()) {
                                ToastUtils.show(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), maxCount + ""));
                            } else {
                                showCameraAction();
                            }
                        }
                    });
                }
            }
        }

        //图片项
        public class ItemDelegateImage implements ItemViewDelegate<Image> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_image;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                return !item.isCamera();
            }

            @Override
            public void convert(ViewHolder holder, Image item, int position) {
                if (item != null) {

                    // Glide loads the thumbnail straight from the file path, cropped to fill the
                    // cell.
                    GlideUtils.with(activity).load(item.getPath()).centerCrop().into((ImageView) holder.getView(R.id.image_selector_item_image_image));
                    // The checkmark shows only in multi mode; the mask and the checkmark icon both
                    // follow whether this path is in the selection.
                    holder.setVisibility(R.id.image_selector_item_image_checkmark,multiMode ? View.VISIBLE : View.GONE);
                    holder.setVisibility(R.id.image_selector_item_image_mask, getSelectList().contains(item.getPath()) ? View.VISIBLE : View.GONE);
                    holder.setImageResource(R.id.image_selector_item_image_checkmark, getSelectList().contains(item.getPath()) ? R.drawable.image_selector_btn_select : R.drawable.image_selector_btn_normal);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()){
                                return;
                            }
                            // When the selection is full, unselected images are refused but
                            // selected ones can still be tapped to deselect; for example, with a
                            // maximum of 3 and 3 selected, tapping a selected image drops the
                            // count to 2.
                            if (!multiMode) {
                                onSingleImageSelected(item.getPath());
                            } else if (maxCount == getSelectList().size() &&
                                    !getSelectList().contains(item.getPath())) {
                                ToastUtils.show(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit),maxCount + ""));
                            } else {
                                select(item, position);
                            }
                        }
                    });
                }
            }
        }
    }

}
