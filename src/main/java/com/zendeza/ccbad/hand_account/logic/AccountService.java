/*
 * Provides the account-book features: expense categories, main page data, monthly and yearly
 * summaries, year details, single accounts, and add, edit and delete requests. Each public method
 * wraps an SCAccount server call in a ServiceAsynTask. The network and database work runs in
 * callService, and the outcome reaches an IDataCallBack through runWithResult or runWithError,
 * plus runWithCache for the reads that keep a cache. Read responses are stored encrypted in
 * account_cache under the current user id and a cid built by getUniqueId. Categories are mirrored
 * in acount_category, and that local copy is changed only after the server reports success.
 * Unsubmitted account drafts are kept apart in PersistenceUtil under per-user keys.
 */
package com.zendeza.ccbad.hand_account.logic;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.zendeza.ccbad.diag.util.ServiceAsynTask;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.AccountCategory;
import com.zendeza.ccbad.model.Account;
import com.zendeza.ccbad.model.AccountDetail;
import com.zendeza.ccbad.model.AccountMainData;
import com.zendeza.ccbad.model.AccountMonSummary;
import com.zendeza.ccbad.model.AccountYearSummary;
import com.zendeza.ccbad.model.Categorys;
import com.zendeza.ccbad.server.cmd.SCAccount;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DesUtil;
import com.zendeza.ccbad.util.PersistenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountService {

    /**
     * Created lazily by getInstance and then shared by every caller for the life of the process.
     */
    private static AccountService instance;
    /**
     * These category SQL templates are filled by String.format. Every value passed into them goes
     * through escapeLiteral, so a quote inside a user id, category id or name cannot close the
     * '%s' literal early.
     */
    private static final String QUERY_ACCOUNT_CATEGORYS_BY_USER_ID = "select * from acount_category where userid = '%s';";
    private static final String DELETE_ACCOUNT_CATEGORYS_BY_USER_ID = "delete from acount_category where userid = '%s';";

    private static final String UPDATE_LOCAL_CATEGORYS = "update acount_category set name ='%s' where userid = '%s' and id = '%s';";
    private static final String DEL_LV2_CATEGORYS = "delete from acount_category where userid = '%s' and prid = '%s';";
    private static final String DEL_LOCAL_CATEGORYS = "delete from acount_category where userid = '%s' and id = '%s';";


    public static final String TAG = "AccountService";

    /**
     * "KEY_ACCOUNT_UNPOST_OILCOST"
     */
    public static final String KEY_OILCOST = "KEY_ACCOUNT_UNPOST_OILCOST";
    /**
     * "KEY_ACCOUNT_UNPOST_WASHCAR"
     */
    public static final String KEY_WASHCAR = "KEY_ACCOUNT_UNPOST_WASHCAR";
    /**
     * "KEY_ACCOUNT_UNPOST_PARKING"
     */
    public static final String KEY_PARKING = "KEY_ACCOUNT_UNPOST_PARKING";
    /**
     * "KEY_ACCOUNT_UNPOST_TOLLS"
     */
    public static final String KEY_TOLLS = "KEY_ACCOUNT_UNPOST_TOLLS";
    /**
     * "KEY_ACCOUNT_UNPOST_CHARGE"
     */
    public static final String KEY_CHARGE = "KEY_ACCOUNT_UNPOST_CHARGE";

    /**
     * Builds the instance on the first call with that call's Context. Later calls ignore their ctx
     * argument, so the first caller's context is the one handed to every ServiceAsynTask.
     */
    public static AccountService getInstance(Context ctx) {
        if (instance == null) {
            instance = new AccountService(ctx);
        }
        return instance;
    }

    /**
     * Passed to the constructor of every ServiceAsynTask this class starts.
     */
    private final Context mContext;

    private AccountService(Context ctx) {
        mContext = ctx;
    }


    /**
     * When isGetFromNet is false, the local table is tried first, and the server is asked only if
     * that yields null or no rows. When it is true, the server is always asked and the local table
     * is rebuilt from its answer. onSuccess can receive null if the server returned nothing.
     */
    public void getCategorys(final IDataCallBack<Categorys> listener, final boolean isGetFromNet) {
        new ServiceAsynTask<Categorys>(mContext) {
            @Override
            protected Categorys callService() throws IOException, JsonParseException,
                    AssertionError, Exception {
                Categorys categorys = null;

                if (!isGetFromNet) {

                    // 从数据库获取
                    List<AccountCategory> categories = readCategorysDataFromDB();
                    // readCategorysDataFromDB returns null on a failed query and an empty list
                    // when the user has no rows. Both cases fall through to the network, so a user
                    // with no local categories always triggers a server request.
                    if (categories != null && categories.size() > 0) {

                        Log.d(TAG, "get account categorys data from database cache...");
                        categorys = AccountParser.parseCategorys(categories);
                    } else {

                        categorys = getCategorysFromNet();
                    }
                } else {

                    categorys = getCategorysFromNet();
                }

                return categorys;
            }

            // Like every callback in this class, this forwards to the listener with an empty
            // message string. When the listener is null, the outcome is dropped silently.
            @Override
            protected void runWithResult(Categorys result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Categorys result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }

        }.execute();
    }

    /**
     * A null server response returns null and leaves the local table untouched. Otherwise all of
     * this user's rows are deleted and replaced (isClear true) before the list is parsed, so a
     * later offline read sees exactly the last server list.
     */
    private Categorys getCategorysFromNet() throws Exception {
        Categorys categorys;

        // 从服务器获取
        String resultStr = SCAccount.getCategorys();
        if (resultStr != null) {
            List<AccountCategory> cates = AccountParser.getCategoryList(resultStr);

            //将从服务器获得的账本目录保存到本地
            saveAccountCategorysToDb(cates, true);

            categorys = AccountParser.parseCategorys(cates);
        } else {
            categorys = null;
        }
        return categorys;
    }

    /**
     * Cached read: execute(true) is used, and loadCache/runWithCache are supplied. The cache
     * entry's cid is currDate plus the type-1 suffix, so currDate "X" is stored as "X0001".
     */
    public void getAccountMainData(final String currDate, final IDataCallBack<AccountMainData> listener) {

        new ServiceAsynTask<AccountMainData>(mContext) {
            @Override
            protected AccountMainData callService() throws IOException, JsonParseException, AssertionError, Exception {

                AccountMainData data;
                String mainDataStr = SCAccount.getAccountMainData(currDate);

                if (mainDataStr != null) {
                    // The raw server string is cached before parsing, and loadCache later parses
                    // that same string with the same class, so both paths yield the same kind of
                    // object.
                    saveAccountCacheToDb(getUniqueId(currDate, 1), mainDataStr);
                    data = AccountParser.formJson(mainDataStr, AccountMainData.class);

                } else {
                    data = null;
                }

                return data;
            }

            @Override
            protected AccountMainData loadCache() throws Exception {
                AccountMainData mainData = readAccountCacheFromDb(getUniqueId(currDate, 1), AccountMainData.class);
                // The ternary yields mainData in both branches. A null result means there was no
                // cached row or the read failed.
                return (mainData != null) ? mainData : null;
            }

            @Override
            protected void runWithResult(AccountMainData result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(AccountMainData result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }

            @Override
            protected void runWithCache(AccountMainData result) {
                if (listener != null) {
                    listener.onLoadedCache(result);
                }
            }
        }.execute(true);
    }

    /**
     * The Account is serialized on the calling thread into a one-element JSON array before the
     * task starts. If JSONException occurs, it is printed, and the empty array is still sent.
     * Nothing is written locally, and onSuccess receives null.
     */
    public void addAccounts(final IDataCallBack<Void> listener, final Account account) {

        final JSONArray jarrParams = new JSONArray();


        try {
            String json = AccountParser.toJson(account);
            JSONObject jobj = new JSONObject(json);
            jarrParams.put(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ServiceAsynTask<Void>(mContext) {
            @Override
            protected Void callService() throws IOException, JsonParseException, AssertionError,
                    Exception {
                SCAccount.addAccounts(jarrParams);
                return null;
            }

            @Override
            protected void runWithResult(Void result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Void result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }

        }.execute();
    }

    /**
     * The array is passed to the server exactly as given. No local table or cache entry is changed
     * here.
     */
    public void delAccounts(final IDataCallBack<Void> listener, final JSONArray jarrParams) {
        new ServiceAsynTask<Void>(mContext) {
            @Override
            protected Void callService() throws IOException, JsonParseException, AssertionError,
                    Exception {
                SCAccount.delAccout(jarrParams);
                return null;
            }

            @Override
            protected void runWithResult(Void result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Void result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }

        }.execute();
    }

    /**
     * Local rows are added only when the server returns true. They are parsed back out of the same
     * params JSON and inserted with isClear false, so existing categories are kept. The boolean
     * result is what onSuccess receives.
     */
    public void addCategorys(final IDataCallBack<Boolean> listener, final JSONArray params) {
        new ServiceAsynTask<Boolean>(mContext) {
            @Override
            protected Boolean callService() throws IOException, JsonParseException, AssertionError,
                    Exception {
                boolean ret = SCAccount.addCategory(params);
                if (ret) {
                    saveAccountCategorysToDb(AccountParser
                            .getCategoryList(params.toString()), false);
                }
                return ret;
            }

            @Override
            protected void runWithResult(Boolean result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Boolean result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }

        }.execute();
    }

    /**
     * Cached read whose cid is currDate plus the type-2 suffix, for example "X" becomes "X000002".
     */
    public void getAccountMonSummary(final IDataCallBack<AccountMonSummary> listener, final String currDate) {
        new ServiceAsynTask<AccountMonSummary>(mContext) {
            @Override
            protected AccountMonSummary callService() throws IOException, JsonParseException, AssertionError, Exception {
                String data = SCAccount.getAccountSummary(currDate);
                AccountMonSummary summary;


                if (data != null) {
                    saveAccountCacheToDb(getUniqueId(currDate, 2), data);
                    summary = AccountParser.formJson(data, AccountMonSummary.class);
                } else {
                    summary = null;
                }

                return summary;
            }

            @Override
            protected AccountMonSummary loadCache() throws Exception {
                AccountMonSummary cacheData = readAccountCacheFromDb(getUniqueId(currDate, 2), AccountMonSummary.class);
                return cacheData;
            }

            @Override
            protected void runWithCache(AccountMonSummary result) {
                if (listener != null)
                    listener.onLoadedCache(result);
            }

            @Override
            protected void runWithResult(AccountMonSummary result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(AccountMonSummary result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }


        }.execute(true);
    }

    /**
     * Calls the same SCAccount.getAccountSummary as the monthly read. The response is cached under
     * the type-3 suffix ("X" becomes "X00000003") and parsed as AccountYearSummary, so the two
     * cache entries never collide.
     */
    public void getAccountYearSummary(final IDataCallBack<AccountYearSummary> listener, final String currDate) {
        new ServiceAsynTask<AccountYearSummary>(mContext) {
            @Override
            protected AccountYearSummary callService() throws IOException, JsonParseException, AssertionError, Exception {
                String data = SCAccount.getAccountSummary(currDate);
                AccountYearSummary summary;

                if (data != null) {
                    saveAccountCacheToDb(getUniqueId(currDate, 3), data);
                    summary = AccountParser.formJson(data, AccountYearSummary.class);
                } else {
                    summary = null;
                }

                return summary;
            }

            @Override
            protected AccountYearSummary loadCache() throws Exception {
                AccountYearSummary cacheData = readAccountCacheFromDb(getUniqueId(currDate, 3), AccountYearSummary.class);
                return cacheData;
            }

            @Override
            protected void runWithCache(AccountYearSummary result) {
                if (listener != null)
                    listener.onLoadedCache(result);
            }

            @Override
            protected void runWithResult(AccountYearSummary result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(AccountYearSummary result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }
        }.execute(true);
    }

    /**
     * Cached read keyed by year: currYear plus the type-4 suffix, so "X" becomes "X00000004".
     */
    public void getAccountDetail(final IDataCallBack<AccountDetail> listener, final String currYear) {

        new ServiceAsynTask<AccountDetail>(mContext) {
            @Override
            protected AccountDetail callService() throws IOException, JsonParseException, AssertionError, Exception {
                String data = SCAccount.getAccountDetail(currYear);
                AccountDetail detail;
                if (data != null) {
                    saveAccountCacheToDb(getUniqueId(currYear, 4), data);
                    detail = AccountParser.formJson(data, AccountDetail.class);
                } else {
                    detail = null;
                }
                return detail;
            }

            @Override
            protected AccountDetail loadCache() throws Exception {
                AccountDetail cacheData = readAccountCacheFromDb(getUniqueId(currYear, 4), AccountDetail.class);
                return cacheData;
            }

            @Override
            protected void runWithCache(AccountDetail result) {
                if (listener != null)
                    listener.onLoadedCache(result);
            }

            @Override
            protected void runWithResult(AccountDetail result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(AccountDetail result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }
        }.execute(true);
    }

    /**
     * The cache cid here is the raw accountId with no suffix added by getUniqueId.
     */
    public void getAccountData(final IDataCallBack<Account> listener, final String accountId) {
        new ServiceAsynTask<Account>(mContext) {
            @Override
            protected Account callService() throws IOException, JsonParseException, AssertionError, Exception {
                String data = SCAccount.getAccountData(accountId);
                Account account;

                if (data != null) {
                    saveAccountCacheToDb(accountId, data);
                    account = AccountParser.formJson(data, Account.class);
                } else {
                    account = null;
                }

                return account;
            }

            @Override
            protected Account loadCache() throws Exception {
                Account cacheData = readAccountCacheFromDb(accountId, Account.class);
                return cacheData;
            }

            @Override
            protected void runWithCache(Account result) {
                if (listener != null)
                    listener.onLoadedCache(result);
            }

            @Override
            protected void runWithResult(Account result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Account result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }
        }.execute(true);
    }

    /**
     * Server-only edit; no local data is updated.
     */
    public void editAccounts(final IDataCallBack<Void> listener, final JSONArray jarrParams) {
        new ServiceAsynTask<Void>(mContext) {
            @Override
            protected Void callService() throws IOException, JsonParseException, AssertionError, Exception {
                SCAccount.editAccount(jarrParams);
                return null;
            }

            @Override
            protected void runWithResult(Void result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Void result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * Local category names are rewritten only when the server returns true. onSuccess receives
     * null either way, so the caller cannot tell from the result whether the local update ran.
     */
    public void editCaterorys(final IDataCallBack<Void> listener, final JSONArray jarrParams) {
        new ServiceAsynTask<Void>(mContext) {
            @Override
            protected Void callService() throws IOException, JsonParseException, AssertionError, Exception {
                boolean isOk = SCAccount.editCategory(jarrParams);
                if (isOk) {
                    updateLocalCategorys(jarrParams);
                }
                return null;
            }

            @Override
            protected void runWithResult(Void result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Void result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 更新本地账目目录
     */
    private void updateLocalCategorys(final JSONArray jarrParams) {
        // Each array element must be a JSONObject with "Id" and "Name" keys. A missing key or a
        // non-object element throws, the exception is printed, and the loop stops at that element.
        try {
            SqliteManager.getInstance().beginTransaction("Business");
            for (int i = 0; i < jarrParams.length(); i++) {
                JSONObject jobj = (JSONObject) jarrParams.get(i);
                String id = jobj.getString("Id");
                // escape single quotes so user-entered names stay inside the SQL literal
                String name = escapeLiteral(jobj.getString("Name"));
                // The user id is read from CommonData on each pass, so every row is scoped to
                // whoever is logged in when this runs.
                String userId = CommonData.getString(Vars.UserId.name());
                // The argument order name, userid, id matches the three placeholders of
                // UPDATE_LOCAL_CATEGORYS. The name was escaped on the line above.
                String strSql = String.format(UPDATE_LOCAL_CATEGORYS, name, escapeLiteral(userId), escapeLiteral(id));
                SqliteManager.getInstance().executeNoQuery(strSql);
            }
            SqliteManager.getInstance().endTransaction("Business");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local delete runs only after the server reports success. The listener receives null in
     * both cases.
     */
    public void delCategory(final IDataCallBack<Void> listener, final JSONArray jarrParams) {
        new ServiceAsynTask<Void>(mContext) {
            @Override
            protected Void callService() throws IOException, JsonParseException, AssertionError, Exception {
                boolean isOK = SCAccount.delCategory(jarrParams);
                if (isOK) {
                    delLocalCategorys(jarrParams);
                }
                return null;
            }

            @Override
            protected void runWithResult(Void result) throws Exception {
                if (listener != null) {
                    listener.onSuccess(result, "");
                }
            }

            @Override
            protected void runWithError(Void result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onFail(result, "", iErrorCode);
                }
            }
        }.execute();

    }

    /**
     * For each id, the child rows whose prid equals that id are removed first, then the row
     * itself. Deleting id "7" therefore removes rows with prid '7' and then the row with id '7',
     * all within one begin/end transaction pair.
     */
    private void delLocalCategorys(JSONArray jarrParams) {
        try {
            SqliteManager.getInstance().beginTransaction("Business");
            for (int i = 0; i < jarrParams.length(); i++) {
                JSONObject jobj = (JSONObject) jarrParams.get(i);
                String id = jobj.getString("Id");
                String userId = CommonData.getString(Vars.UserId.name());

                delLv2s(userId, id);


                String strSql = String.format(DEL_LOCAL_CATEGORYS, escapeLiteral(userId), escapeLiteral(id));
                SqliteManager.getInstance().executeNoQuery(strSql);
            }
            SqliteManager.getInstance().endTransaction("Business");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared to throw, so a failure here propagates into delLocalCategorys' catch and stops its
     * loop.
     */
    private void delLv2s(String userId, String lv1Id) throws Exception {
        String delSql = String.format(DEL_LV2_CATEGORYS, escapeLiteral(userId), escapeLiteral(lv1Id));
        SqliteManager.getInstance().executeNoQuery(delSql);
    }

    /**
     * Doubles each single quote so the value stays inside a SQL '...' literal, for example "a'b"
     * becomes "a''b". Null stays null, and String.format then writes the text null into the
     * statement.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The positional values are cid, user id, the insert time from SQLite's local clock, and the
     * encrypted data. QUERY_ACCOUNT_CACHE reads rows back by both user id and cid.
     */
    private static final String INSERT_REPLACE_ACCOUNT_CACHE = "insert or replace into account_cache values('%s','%s',datetime('now','localtime'),'%s')";
    public static final String QUERY_ACCOUNT_CACHE = "select data from account_cache where userid='%s' and cid = '%s';";
    private static final String DELETE_ACCOUNT_CACHE_60DAYS_AGO = "delete from account_cache where cache_time < datetime('%s');";

    /**
     * 添加账本目录至本地数据库
     */
    private void saveAccountCategorysToDb(List<AccountCategory> categories, boolean isClear) {

        // When isClear is true, every row of the current user is deleted first. Each category's
        // own insert-or-replace command then runs between begin and end transaction on "Business".
        // With a clear and an empty list, the user ends up with no rows, and the next local-first
        // getCategorys goes back to the server.
        try {
            if (isClear) {
                SqliteManager.getInstance().executeNoQuery(String.format(
                        DELETE_ACCOUNT_CATEGORYS_BY_USER_ID, escapeLiteral(CommonData.getString(Vars.UserId.name()))),
                        "Business");
            }


            SqliteManager.getInstance().beginTransaction("Business");

            for (int i = 0; i < categories.size(); i++) {
                AccountCategory category = categories.get(i);
                // The SQL text comes from each AccountCategory itself, not from the templates in
                // this class.
                SqliteManager.getInstance().executeNoQuery(category.getInsertOrReplaceCmd());
            }

            SqliteManager.getInstance().endTransaction("Business");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The server string is encrypted with DesUtil.encryptDES before storage and decrypted in
     * readAccountCacheFromDb. Any failure is printed and the entry is skipped, while the caller
     * still returns its parsed result.
     */
    private void saveAccountCacheToDb(String cid, String data) {
        try {
            String encryptedData = DesUtil.encryptDES(data, DesUtil.KEY);
            String userId = CommonData.getString(Vars.UserId.name());
            String sqlStr = String.format(INSERT_REPLACE_ACCOUNT_CACHE, escapeLiteral(cid), escapeLiteral(userId),
                    escapeLiteral(encryptedData));
            SqliteManager.getInstance().executeNoQuery(sqlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delCache60DaysAgoData() {
        try {
            // The product is 1000 * 60 * 60 * 24 * 60 = 5,184,000,000 ms, which exceeds the int
            // range. The 1000L literal makes the whole multiplication long.
            long day60Ago = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 60);
            // The cutoff is written into the datetime() call as the decimal string of that
            // millisecond value.
            String sqlStr = String.format(DELETE_ACCOUNT_CACHE_60DAYS_AGO, String.valueOf(day60Ago));
            SqliteManager.getInstance().executeNoQuery(sqlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first matching row's data column, decrypts it and parses it into clazz. The
     * result is null when no row exists or any step throws.
     */
    private <T> T readAccountCacheFromDb(String cid, Class<T> clazz) {

        T t = null;
        try {
            String userId = CommonData.getString(Vars.UserId.name());
            Cursor cursor = SqliteManager.getInstance().executeQuery(
                    String.format(QUERY_ACCOUNT_CACHE, escapeLiteral(userId), escapeLiteral(cid)));
            if (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(0);
                String decryptData = DesUtil.decryptDES(data, DesUtil.KEY);
                t = AccountParser.formJson(decryptData, clazz);

            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return t;
    }

    /**
     * Appends a fixed suffix per page type so that the same date string gives a distinct cid for
     * each page. For example, "X" with type 2 gives "X000002". Any busiType other than 1 to 4
     * returns an empty string.
     */
    private String getUniqueId(String params, int busiType) {
        String result = "";
        switch (busiType) {
            case 1://账本列表页面
                result = params + "0001";
                break;
            case 2://月账目列表页面
                result = params + "000002";
                break;
            case 3://年账目统计页面
                result = params + "00000003";
                break;
            case 4://账目明细页面
                result = params + "00000004";
                break;
        }
        return result;
    }


    private List<AccountCategory> readCategorysDataFromDB() {
        List<AccountCategory> list;

        try {
            String userId = CommonData.getString(Vars.UserId.name());


            String queryStr = String.format(QUERY_ACCOUNT_CATEGORYS_BY_USER_ID, escapeLiteral(userId));
            // The query returns only the current user's categories, and each row is mapped through
            // AccountCategory.cursorToObj.
            Cursor cursor = SqliteManager.getInstance().executeQuery(queryStr);

            if (cursor != null) {
                // A non-null cursor always produces a list, which is empty when there are no rows.
                // Null is returned only for a null cursor or an exception.
                list = new ArrayList<AccountCategory>();

                while (cursor.moveToNext()) {
                    AccountCategory ac = new AccountCategory();
                    ac.cursorToObj(cursor);
                    list.add(ac);
                }

            } else {
                list = null;
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 保存未提交的账本
     *
     * @param key     KEY_OILCOST,KEY_WASHCAR,KEY_PARKING,KEY_TOLLS,KEY_CHARGE
     */
    public void saveUnPostAccount(String key, Account account) {
        // The storage key is the constant prefix followed by the user id, so drafts are kept per
        // user and per type. KEY_OILCOST with user id "42" becomes "KEY_ACCOUNT_UNPOST_OILCOST42".
        try {

            String json = AccountParser.toJson(account);
            PersistenceUtil.putString(key + CommonData.getString(Vars.UserId.name()), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清除保存的未提交的账目
     *
     * @param key KEY_OILCOST,KEY_WASHCAR,KEY_PARKING,KEY_TOLLS,KEY_CHARGE
     */
    public void clearUnPostAccount(String key) {
        try {
            // Writes an empty value under the same per-user key. getUnPostAccount's
            // TextUtils.isEmpty check maps that value to null.
            PersistenceUtil.putString(key + CommonData.getString(Vars.UserId.name()), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取未提交的账本
     *
     * @param key     KEY_OILCOST,KEY_WASHCAR,KEY_PARKING,KEY_TOLLS,KEY_CHARGE
     */
    public Account getUnPostAccount(String key) {
        Account account;
        try {
            String json = PersistenceUtil.getString(key + CommonData.getString(Vars.UserId.name()));

            // A missing or cleared entry gives null, and a parse failure is caught below and also
            // gives null.
            if (TextUtils.isEmpty(json)) {
                account = null;
            } else {
                account = AccountParser.formJson(json, Account.class);
            }
        } catch (Exception e) {
            account = null;
            e.printStackTrace();
        }
        return account;
    }

}
