/*
 * Lists each FilePathVo by the last segment of its path, with an icon chosen from the extension.
 * The list is held by reference, so changes the caller makes show after notifyDataSetChanged.
 */
package com.Tortavex.iKuihua.choosefile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.FilePathVo;
import com.Tortavex.iKuihua.utils.FujianUtil;

import java.io.File;
import java.util.List;

/**
 * The files found for FileNewFilterActivity (music, videos or documents): an icon by file type and
 * the file name.
 */
public class FileNewAdapter extends BaseAdapter {

	private List<FilePathVo> files;
	private LayoutInflater inflater;

	public FileNewAdapter(List<FilePathVo> files, Context context) {
		this.files = files;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file, parent, false);
		}
		String path = files.get(position).getFilePath();
		((TextView) convertView.findViewById(R.id.file_name)).setText(new File(path).getName());
		((ImageView) convertView.findViewById(R.id.file_icon)).setImageResource(iconOf(path));
		return convertView;
	}

	/** The file-type icons of ZonePublishPicGridViewAdapter. */
	private int iconOf(String path) {
		// The extension is taken with its dot. Groups are tested in order, and an unknown or
		// missing extension gets icon_none.
		String type = FujianUtil.getFileType(path);
		if (is(type, ".txt")) {
			return R.drawable.icon_txt;
		} else if (is(type, ".doc", ".docx")) {
			return R.drawable.icon_doc;
		} else if (is(type, ".xls", ".xlsx")) {
			return R.drawable.icon_xls;
		} else if (is(type, ".ppt", ".pptx")) {
			return R.drawable.icon_ppt;
		} else if (is(type, ".pdf")) {
			return R.drawable.icon_pdf;
		} else if (is(type, ".rar", ".zip")) {
			return R.drawable.icon_rar;
		} else if (is(type, ".mp3", ".wav", ".aif", ".wma", ".amr")) {
			return R.drawable.icon_music;
		} else if (is(type, ".mp4", ".avi", ".rmvb", ".rm", ".wmv", ".3gp", ".flv")) {
			return R.drawable.icon_video;
		}
		return R.drawable.icon_none;
	}

	/**
	 * Ignores case, so .MP3 and .mp3 both match. A null type matches nothing, because
	 * equalsIgnoreCase returns false for null.
	 */
	private static boolean is(String type, String... types) {
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}
}
