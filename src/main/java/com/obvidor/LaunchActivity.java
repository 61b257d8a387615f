package com.obvidor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.PanelUrl;
import com.obvidor.databinding.ActivityMainBinding;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LaunchActivity extends Activity {

    private ActivityMainBinding binding;

    private class JsonTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(PanelUrl._panelUrl).openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    buffer.append(line).append("\n");
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(LaunchActivity.this, "Paneli nuk ekziston ose nuk ka url ne backend", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                if (status.equals("success")) {
                    String url = json.getString("url");
                    Toast.makeText(LaunchActivity.this, url, Toast.LENGTH_LONG).show();
                    Intent intent;
                    if (url.contains("tele"))
                        intent = new Intent(getApplicationContext(), SportActivity.class);
                    else
                        intent = new Intent(getApplicationContext(), SportActivity2.class);
                    intent.putExtra("link", url);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LaunchActivity.this, "Paneli nuk ekziston ose nuk ka url ne backend", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LaunchActivity.this, "Paneli nuk ekziston ose nuk ka url ne backend", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new JsonTask().execute();
    }

}
