/*
 * Sends program requests for a live room through one shared manager. Create, update, delete, info
 * and order submission each build a JSON body and post it. Program data and the program list come
 * back parsed into ProgramData. Apart from the null-item returns, each method hands its request to
 * HttpClient.addRequest and returns without waiting, and the reply goes to the listener passed in.
 */
package com.bralefen.live.pannel.program;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

public class ProgramManager {
    private static volatile ProgramManager instance = null;

    private ProgramManager() {
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists. The second null check inside the lock stops two racing threads from each building an
     * instance.
     */
    public static ProgramManager getInstance() {
        if (instance == null) {
            synchronized (ProgramManager.class) {
                if (instance == null) {
                    instance = new ProgramManager();
                }
            }
        }

        return instance;
    }

    /**
     * A null item returns at once, so no request is queued and the listener is never called. The
     * amount goes out as a string, so 300 becomes "300".
     */
    public void createProgram(ProgramItem programItem, String liveId, JsonRequestListener listener) {
        if (programItem == null)
            return;

        JSONObject jsonObject = new JSONObject();
        // If a put throws, the stack trace is printed and the request is still sent with the keys
        // put so far; the other methods behave the same way.
        try {
            jsonObject.put("programName", programItem.programName);
            jsonObject.put("programRemarks", programItem.programRemarks);
            jsonObject.put("amount", String.valueOf(programItem.amount));
            jsonObject.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.CREATE, listener, jsonObject.toString());
        HttpClient.addRequest(request);
    }

    public void fetchProgramInfo(String liveId, JsonRequestListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.addRequest(new JsonPostRequest(HttpConstant.Program.INFO, listener, jsonObject.toString()));
    }

    /**
     * Deletes by posting to the update endpoint with delStatus set to "1", not to a separate
     * delete endpoint.
     */
    public void deleteProgram(String programId, String liveId, JsonRequestListener listener) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("programId", programId);
            jsonObject.put("delStatus", "1");
            jsonObject.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.addRequest(new JsonPostRequest(HttpConstant.Program.UPDATE, listener, jsonObject.toString()));
    }

    /**
     * Sends the same body as createProgram plus programId, to the update endpoint. A null item
     * sends nothing.
     */
    public void updateProgram(ProgramItem programItem, String liveId, JsonRequestListener listener) {
        if (programItem == null)
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("programId", programItem.programId);
            jsonObject.put("programName", programItem.programName);
            jsonObject.put("programRemarks", programItem.programRemarks);
            jsonObject.put("amount", String.valueOf(programItem.amount));
            jsonObject.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.UPDATE, listener, jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * The room id goes out as the liveId query parameter of a GET request.
     */
    public void getProgramData(String roomId, ModelRequestListener<ProgramData> listener) {
        // 0: GET
        ModelRequest<ProgramData> request = new ModelRequest<>(0, HttpConstant.Program.DATA, listener);
        request.addGetParameter("liveId", roomId);
        HttpClient.addRequest(request);
    }

    /**
     * Sends a POST with no parameters, and the reply is parsed into a ProgramData.
     */
    public void getProgramList(ModelRequestListener<ProgramData> listener) {
        // 1: POST
        ModelRequest<ProgramData> request = new ModelRequest<>(1, HttpConstant.Program.LIST, listener);
        HttpClient.addRequest(request);
    }

    public void submitProgramOrder(int programOrderId, int opStatus, String liveId, String periodTime, JsonRequestListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("programOrderId", programOrderId);
            jsonObject.put("opStatus", opStatus);
            // The uid and programOrderId are joined with no separator, so uid 42 and order 7 end
            // the string with ":427".
            jsonObject.put("dcsn", "a:programOrder:submit:" + System.currentTimeMillis() + ":" + UserUtilsLite.getUid() + programOrderId);
            jsonObject.put("liveId", liveId);
            // periodTime is sent under the key year.
            jsonObject.put("year", periodTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.addRequest(new JsonPostRequest(HttpConstant.Program.ORDER_SUBMIT, listener, jsonObject.toString()));
    }
}
