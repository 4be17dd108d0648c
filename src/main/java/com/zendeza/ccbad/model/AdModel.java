package com.zendeza.ccbad.model;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a line-based text payload into an address prefix and a list of entries, each with an
 * image address, an optional link, a title and a description. setAdInfos rebuilds adInfos on every
 * call.
 */
public class AdModel {
	public String hostPrefix = "";
	public List<AdInfo> adInfos = new ArrayList<AdInfo>();
	
	public class AdInfo {
		private String imageUrl = "";
		private String skipUrl = "";
		private String title = "";
		private String description = "";
		
		public String getImageUrl() {
			return imageUrl;
		}
		public String getSkipUrl() {
			return skipUrl;
		}
		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
		@Override
		public String toString() {
			return "AdInfo [imageUrl=" + imageUrl + ", skipUrl=" + skipUrl + ", title=" + title + ", description="
					+ description + "]";
		}
	}
	
	/**
	 * Splits the payload on the platform line separator. The first line supplies hostPrefix from
	 * the text after its "=". Each later non-blank line is the text after "=", split on commas
	 * into image name, link suffix, title and description, and fields past the fourth are ignored.
	 * Any exception is logged, and the entries parsed before the failure remain in the list.
	 */
	public void setAdInfos(String serverData) {
		try {
			adInfos.clear();
			String[] dataArr = serverData.split(System.getProperty("line.separator"));
			// When the first line has no "=", indexOf returns -1, so substring(0) keeps the whole
			// line as the prefix.
			hostPrefix = dataArr[0].substring(dataArr[0].indexOf("=") + 1);
			hostPrefix =  replace(hostPrefix);
			for (int i = 1; i < dataArr.length; i++) {
				if (dataArr[i] == null || dataArr[i].equals("") || dataArr[i].trim().isEmpty())
					continue;
				AdInfo adInfo = new AdInfo();
				String[] contentArr = dataArr[i].substring(dataArr[i].indexOf("=") + 1).split(",");
				for (int j = 0; j < contentArr.length; j++) {
					if (j == 0) {
						// The image name is used untrimmed, so spaces around it stay in the
						// address. With the prefix "p" and the name "a.png", the result is
						// "p/i/a.png" because File.separator is "/".
						adInfo.imageUrl = hostPrefix + File.separator+"i" + File.separator +  contentArr[0];
					} else if (j == 1) {
						String suffix = contentArr[1].trim();
						// A blank or whitespace-only second field leaves skipUrl empty. Otherwise
						// the untrimmed field is joined under "h".
						if(TextUtils.isEmpty(suffix))
							adInfo.skipUrl = "";
						else
							adInfo.skipUrl = hostPrefix + File.separator + "h" + File.separator + contentArr[1];
					} else if (j == 2) {
						adInfo.title = contentArr[2];
					} else if (j == 3) {
						adInfo.description = contentArr[3];
					}
				}
				adInfos.add(adInfo);
			}
		} catch (Exception e) {
			Log.e("error", "setAdInfos:" + e.getMessage());
		}

	}

	/**
	 * The pattern matches any run of whitespace, including empty runs, and replaceAll removes them
	 * all. For example, " a b\n" becomes "ab".
	 */
	private String replace(String str) {
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
}
