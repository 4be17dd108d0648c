/*
 * Shows one fault entry as a code and its text, and can look up a description for a code in the
 * bundled code.txt asset. setCodeNumber splits an entry at colons into the two text views.
 * getCodeContent scans the asset for lines containing the code and picks one using
 * FaultCheckActivity.sCarType; getCodeSting then cuts the description out of that line.
 */
package com.zendeza.ccbad.diag.faultCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 故障code item
 * 
 */
public class FaultCheckCodeItemView extends LinearLayout {
    
    public Context mContext;
    
    public TextView mFaultNumber;
    
    public TextView mFaultContent;
    
    public FaultCheckCodeItemView(Context context) {
        super(context);
        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fault_check_code_item, this);
        
        mFaultNumber = (TextView)findViewById(R.id.fault_number);
        mFaultContent = (TextView)findViewById(R.id.fault_content);
    }
    
    // 设置数据
    public void setCodeNumber(String codeNumber) {
        // Expects at least one colon: "A:B" shows A as the number and B as the content, and
        // anything after a second colon is not shown.
        String items[] = codeNumber.split(":");
        if (mFaultNumber != null && mFaultContent != null) {
            mFaultNumber.setText(items[0]);// 显示故障代号
            mFaultContent.setText(items[1]);// 显示故障内容
        }
    }
    
    /**
     * 获取code文本内容
     * 
     * @return
     */
    public String getCodeContent(String code) {
        String content;
        ArrayList<String> codeList = new ArrayList<String>();
        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader bufferedReader = null;
        
        try {
            is = mContext.getAssets().open("code.txt");
            // Reads the whole asset line by line as UTF-8 on the calling thread.
            isReader = new InputStreamReader(is, "utf-8");
            String str;
            bufferedReader = new BufferedReader(isReader);
            while ((str = bufferedReader.readLine()) != null) {
                // A line counts as a match only if it contains the code anywhere and is longer
                // than the seven characters getCodeSting skips.
                if (str.contains(code) && str.length() > 7) {
                    codeList.add(str);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Each close is guarded, because an exception while opening reaches here with
                // later streams still null.
                if (is != null)
                    is.close();
                if (isReader != null)
                    isReader.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if (codeList != null && codeList.size() > 0) {
            String codeString = "";
            int listSize = codeList.size();
            if (listSize == 1) {
                content = getCodeSting(codeList.get(0));
            }
            else {
                //根据车型返回故障，有不存在，直接返回第一个
                for (int i = 0; i < listSize; i++) {
                    codeString = codeList.get(i);
                    // While sCarType is still empty, contains returns true for the first line, so
                    // the first match wins.
                    if(codeString.contains(FaultCheckActivity.sCarType)){
                        return getCodeSting(codeList.get(i));
                    }
                }
                // When no line names the car type, the first match in file order is used.
                return getCodeSting(codeList.get(0));
            }
        }
        else {
            content = "未知故障";
        }
        return content;
    }
    
    public String getCodeSting(String codeString) {
        String temp = "未知故障";
        try {
            if (codeString != null && codeString.length() > 7) {
                // Text runs from index 7 to the last "(" if that bracket is at index 7 or later,
                // otherwise to the end: both "ABCDEFGbrake(x)" and "ABCDEFGbrake" give "brake".
                int lastIndex = codeString.lastIndexOf("(");
                if (lastIndex >= 7) {
                    temp = codeString.substring(7, lastIndex);
                }
                else {
                    temp = codeString.substring(7, codeString.length());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return temp;
    }
    
}
