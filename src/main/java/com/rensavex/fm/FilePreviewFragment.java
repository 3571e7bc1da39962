/*
 * Shows one stored file full screen, using the path, display name and daId passed in the fragment
 * arguments. onCreate reads the arguments and derives the type and MIME type, and onCreateView
 * builds the binding by hand. onViewCreated then asks previewer to draw the file into the
 * container; when it declines, a fallback panel is laid over the view that offers to open the file
 * in another app. One click handler serves the delete, share and open buttons; sharing and opening
 * use the content URI from getFileUri, and displays, shares and opens are reported through
 * WeReporter.
 */
package com.rensavex.fm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.rensavex.R;
import com.rensavex.common.report.WeReporter;
import com.rensavex.common.ui.Toasts;
import com.rensavex.common.utils.FileUtils;
import com.rensavex.databinding.FileOpenThirdAppBinding;
import com.rensavex.databinding.FragmentFilePreviewBinding;

import java.io.File;

public class FilePreviewFragment extends Fragment implements View.OnClickListener {
    public File file;
    public String mediaType;
    public FileType fileType;
    /**
     * Written to and read back from the saved instance state under "pageNumber"; it is 0 until a
     * saved value exists.
     */
    public Integer pageNumber = 0;
    public FileOpenThirdAppBinding thirdAppBinding;


    public FragmentFilePreviewBinding binding;
    public String fileName;
    public String daId;

    /**
     * Returns true when it rendered the file into the container; false selects the
     * open-in-another-app fallback.
     */
    public FilePreviewer previewer = new DefaultFilePreviewer();

    @Override
    public void onClick(View view) {
        // The btnPageOpt button deletes the underlying file, ignoring the result, and then pops
        // this fragment off the back stack.
        if (view == binding.btnPageOpt) {
            if (file != null) {
                file.delete();
            }
            getFragmentManager().popBackStack();
            return;
        }
        if (view == binding.btnShare) {
            // Shares through ACTION_SEND with the content URI in EXTRA_STREAM and the MIME type
            // derived in onCreate.
            Uri uri = getFileUri();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(mediaType);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(shareIntent);
            WeReporter.shareFile(getContext(), daId, this.file, mediaType, uri);
            return;
        }
        // Only the three buttons registered in onViewCreated call onClick, so reaching this check
        // means the fallback's open button was clicked, and thirdAppBinding, which is set only in
        // that branch, exists.
        if (view == thirdAppBinding.open) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Lets the receiving app read the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = getFileUri();
            intent.setDataAndType(uri, mediaType);
            // startActivity throws when no app handles the URI and type; the catch turns that into
            // a toast and a "thirdAppFailed" report with -1.
            try {
                getContext().startActivity(intent);
                WeReporter.fileDetailShow(getContext(), daId, file, mediaType, fileName, "thirdApp", 1);
            } catch (Exception e) {
                Toasts.show(getContext(), "没有找到可打开的应用");
                WeReporter.fileDetailShow(getContext(), daId, file, mediaType, fileName, "thirdAppFailed", -1);
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pageNumber = savedInstanceState.getInt("pageNumber");
        }
        Bundle args = getArguments();
        if (args != null) {
            file = new File(args.getString("file"));
            fileName = args.getString("fileName");
            daId = args.getString("daId");
        }
        // file stays null only when the fragment has no arguments; the fragment then shows a
        // toast, pops itself and leaves fileType and mediaType unset.
        if (file == null) {
            Toasts.show(getContext(), "file not found");
            getFragmentManager().popBackStack();
            return;
        }
        // fileType later picks the fallback icon; mediaType is the MIME type sent with the share
        // and open intents.
        fileType = FileUtils.getFileType(file.getName());
        mediaType = FileUtils.getFileMediaType(file);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ss_fragment_file_preview, container, false);
        // every view of the binding is required; a missing one is reported by its resource name
        int missingId = R.id.btnPageOpt;
        ImageView btnPageOpt = view.findViewById(missingId);
        if (btnPageOpt != null) {
            missingId = R.id.btnShare;
            ImageView btnShare = view.findViewById(missingId);
            if (btnShare != null) {
                missingId = R.id.filePreviewContainer;
                FrameLayout filePreviewContainer = view.findViewById(missingId);
                if (filePreviewContainer != null) {
                    missingId = R.id.title;
                    TextView title = view.findViewById(missingId);
                    if (title != null) {
                        missingId = R.id.toolbar;
                        Toolbar toolbar = view.findViewById(missingId);
                        if (toolbar != null) {
                            // The layout's root must be a FrameLayout, because onViewCreated adds
                            // the fallback panel onto this root.
                            FrameLayout root = (FrameLayout) view;
                            binding = new FragmentFilePreviewBinding(root, btnPageOpt, btnShare, filePreviewContainer,
                                    title, toolbar);
                            return root;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds the first id not found,
        // for example R.id.title when the title view is absent.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Strips the last extension for the title: "report.v2.pdf" shows "report.v2", a name
        // without a dot shows unchanged, ".bashrc" shows an empty title, and a null name shows
        // empty.
        String name = fileName == null ? "" : fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        binding.title.setText(name);

        binding.btnPageOpt.setOnClickListener(this);
        binding.btnShare.setOnClickListener(this);
        // A true result records a "builtin" display; otherwise the fallback layout is built with
        // the same missing-id check as onCreateView.
        if (previewer.preview(getContext(), file, binding.filePreviewContainer)) {
            WeReporter.fileDetailShow(getContext(), daId, file, mediaType, fileName, "builtin", 1);
        } else {
            // 不支持内置预览, 需由第三方APP打开
            View thirdAppView = getLayoutInflater().inflate(R.layout.ss_file_open_third_app, null, false);
            int missingId = R.id.icon;
            ImageView icon = thirdAppView.findViewById(missingId);
            if (icon != null) {
                missingId = R.id.open;
                Button open = thirdAppView.findViewById(missingId);
                if (open != null) {
                    missingId = R.id.title;
                    TextView title = thirdAppView.findViewById(missingId);
                    if (title != null) {
                        LinearLayout root = (LinearLayout) thirdAppView;
                        thirdAppBinding = new FileOpenThirdAppBinding(root, icon, open, title);
                        ((ViewGroup) view).addView(root, -1, -1);
                        thirdAppBinding.title.setText(file.getName());
                        thirdAppBinding.icon.setImageResource(FileUtils.getDataLargeIcon(fileType));
                        thirdAppBinding.open.setOnClickListener(this);
                        return;
                    }
                }
            }
            String resourceName = thirdAppView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }

    /**
     * The authority is the app's package name plus ".ssbs_file_provider", which must match a
     * FileProvider the app declares; FileProvider throws IllegalArgumentException for a file
     * outside its configured paths.
     */
    public final Uri getFileUri() {
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".ssbs_file_provider", file);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageNumber", pageNumber);
    }

}
