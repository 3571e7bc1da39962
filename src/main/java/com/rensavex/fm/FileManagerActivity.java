/*
 * Shows a list of stored files and opens a preview of the tapped one. onCreate reads the launch
 * parameter, builds a FileManagerSdk from its openId and secret, and asks it for file info,
 * filling the adapter on the UI thread when the answer comes. A tap goes to openFile, which
 * reports the click, fetches the file through the same SDK and pushes a FilePreviewFragment onto
 * the back stack.
 */
package com.rensavex.fm;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavex.FileDetail;
import com.rensavex.FileInfo;
import com.rensavex.FileManagerParam;
import com.rensavex.FileManagerSdk;
import com.rensavex.R;
import com.rensavex.common.base.BaseActivity;
import com.rensavex.common.base.Logger;
import com.rensavex.common.report.WeReporter;
import com.rensavex.common.ui.Toasts;
import com.rensavex.common.utils.FileUtils;
import com.rensavex.common.utils.ValueUtils;
import com.rensavex.vdi.FileManagerArgs;

import java.util.List;

/**
 * Lists the user's stored files (all, or the given daIds) and previews the one tapped. The extra
 * "param" is a FileManagerParam (from VdiSdk) or a FileManagerArgs (from the page).
 */
public class FileManagerActivity extends BaseActivity {
    public FileManagerSdk fileManagerSdk;
    /**
     * Set only for a FileManagerArgs launch; otherwise it stays null and that null is passed
     * straight to getFileInfo.
     */
    public List<String> daIdList;
    public ArrayAdapter<FileInfo> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_file_manager);
        Parcelable extra = getIntent().getParcelableExtra("param");
        FileManagerParam param;
        // FileManagerArgs wraps the parameter and adds the daId filter. Anything else is cast to
        // FileManagerParam, and a missing extra gives null.
        if (extra instanceof FileManagerArgs) {
            param = ((FileManagerArgs) extra).fileManagerParam;
            daIdList = ((FileManagerArgs) extra).daIdList;
        } else {
            param = (FileManagerParam) extra;
        }
        // Without an openId the SDK is never created; a toast is shown and the screen closes.
        if (param == null || ValueUtils.isEmpty(param.getOpenId())) {
            Toasts.show(this, "openId is empty");
            finish();
            return;
        }
        fileManagerSdk = new FileManagerSdk(this, param.getOpenId(), param.getSecret());
        // The row layout's title view receives ArrayAdapter's default text. getView then sets the
        // icon chosen by file name, the name itself and the formatted timestamp.
        adapter = new ArrayAdapter<FileInfo>(this, R.layout.ss_file_item, R.id.title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                FileInfo info = getItem(position);
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(FileUtils.getDataIcon(info.getFileName()));
                ((TextView) row.findViewById(R.id.title)).setText(info.getFileName());
                ((TextView) row.findViewById(R.id.time)).setText(ValueUtils.getTimeStamp(info.getTs()));
                return row;
            }
        };
        ListView list = findViewById(R.id.fileList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openFile(adapter.getItem(position)));
        // The answer may arrive on another thread, so adapter changes go through runOnUiThread.
        // The old rows are cleared and the whole returned list is added.
        fileManagerSdk.getFileInfo(daIdList, result -> runOnUiThread(() -> {
            adapter.clear();
            adapter.addAll(result.getData());
        }));
    }

    public void openFile(FileInfo info) {
        WeReporter.clickFileDetail(this, info);
        // On a failed result the error is logged and its msg is shown as a toast. On success the
        // fragment gets the local file path, file name and daId, and is added over the container
        // with the tag and back-stack name "preview", so Back returns to the list.
        fileManagerSdk.getFile(info.getDaId(), info.getFileId(), result -> runOnUiThread(() -> {
            if (!result.isOk()) {
                Logger.e("FileManagerActivity", "getFile failed:" + result.code + "," + result.msg);
                Toasts.show(this, result.msg);
                return;
            }
            FileDetail detail = result.getData();
            Bundle args = new Bundle();
            args.putString("file", detail.file.getAbsolutePath());
            args.putString("fileName", detail.getFileName());
            args.putString("daId", detail.getDaId());
            FilePreviewFragment fragment = new FilePreviewFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "preview")
                    .addToBackStack("preview")
                    .commit();
        }));
    }
}
