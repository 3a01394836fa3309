/*
 * Loads a tree of cities on an AsyncTask and hands the root to a listener. The JSON text comes
 * from the storage city file when that file exists and reads as non-empty, and otherwise from the
 * bundled city.json asset. The text is parsed recursively into CityModel nodes under a blank root.
 * The listener gets onLoadStart on the main thread before the work and onLoadFinish with the root
 * after it. The root is cached in a field, so later load() calls on the same loader skip reading
 * and parsing and just deliver the same tree again.
 */
package com.cyvorio.rc.modules.profile.city;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDataLoader {
    /**
     * Root of the parsed tree, created on the first background run; once it is non-null, later
     * runs skip all file work.
     */
    private CityModel cityModel;
    private Context context;
    private CityLoadListener listener;

    public CityDataLoader(Context context) {
        this.context = context;
    }

    public void setListener(CityLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a fresh task. The listener field is read both at start and at finish, so
     * replacing it in between changes who receives the result.
     */
    public void load() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onLoadStart();
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (cityModel == null) {
                    cityModel = new CityModel();
                    try {
                        // Starting empty lets one isEmpty check cover a missing file, a failed
                        // read and an empty file alike, all of which fall back to the asset.
                        String passageStr = "";
                        File file = StorageUtils.getCityFile();
                        if (file.exists()) {
                            try {
                                byte data[] = FileUtils2.readFile(StorageUtils.getCityFile());
                                passageStr = new String(data, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (TextUtils.isEmpty(passageStr)) {
                            // Lines are joined without newlines, which JSON tolerates because
                            // newlines between tokens are only whitespace.
                            InputStreamReader isr = new InputStreamReader(context.getAssets().open("city.json"), "UTF-8");
                            BufferedReader br = new BufferedReader(isr);
                            String line;
                            StringBuilder builder = new StringBuilder();
                            while ((line = br.readLine()) != null) {
                                builder.append(line);
                            }
                            br.close();
                            isr.close();
                            passageStr = builder.toString();
                        }
                        // The top level must be a JSON array. On any exception below, children are
                        // never set, yet onLoadFinish still receives the root.
                        cityModel.setChildren(parseCities(cityModel, new JSONArray(passageStr)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            // Every object needs string fields "k" and "v"; getString throws JSONException
            // otherwise, which aborts the whole parse. An optional "l" array holds children,
            // parsed with the new node as parent. The full name chains down the tree; for example,
            // a parent full name "AB" and "v" of "C" give "ABC".
            private List<CityModel> parseCities(CityModel parent,
                                                JSONArray array) throws JSONException {
                int length = array.length();
                List<CityModel> result = new ArrayList<CityModel>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.getString("v");
                    CityModel model = new CityModel(obj.getString("k"), name);
                    model.setFullName(parent.getFullName() + name);
                    model.setParent(parent);
                    if (obj.has("l")) {
                        model.setChildren(parseCities(model, obj.getJSONArray("l")));
                    }
                    result.add(model);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverResult(aVoid);
            }

            protected void deliverResult(Void result) {
                if (!isCancelled() && listener != null) {
                    listener.onLoadFinish(cityModel);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
