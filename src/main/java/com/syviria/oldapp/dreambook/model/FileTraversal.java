/*
 * Carries a file name and a list of strings across Android Parcel boundaries. writeToParcel writes
 * the name and then the list, and CREATOR reads them back in that same order, so the two must
 * change together.
 */
package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileTraversal implements Parcelable {
	public String mFileName = null;
	public List<String> mFileContent = new ArrayList<String>();

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
		public FileTraversal[] newArray(int size) {
			return null;
		}

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.mFileName = source.readString();
			// Replaces the list made by the field initialiser with the one read from the parcel.
			ft.mFileContent = source.readArrayList(FileTraversal.class
					.getClassLoader());
			return ft;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileName);
		dest.writeList(mFileContent);
	}
}
