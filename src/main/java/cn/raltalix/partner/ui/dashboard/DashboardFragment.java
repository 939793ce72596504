/*
 * Dashboard screen that wires its buttons to a started service, barcode scanning, login and
 * logout, a test HTTP request and a receipt printer reached through a bound PosprinterService.
 * onCreateView finds the views, sets the listeners, builds the main-thread handler and binds the
 * printer service; onServiceConnected then stores the binder in the static printer. The static
 * connected flag changes only in the callbacks that toggleConnection passes, and the print, cut
 * and connectPrinter methods act only once it is true. httpGet reports back through the handler
 * with what code 123456, and onResume shows the stored login.
 */
package cn.raltalix.partner.ui.dashboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.partner.app.ScanHelper;
import app.ui.dashboard.DashboardViewModel;

import cn.raltalix.partner.R;
import cn.raltalix.partner.service.MyService;
import cn.raltalix.partner.ui.login.LoginActivity;
import cn.raltalix.partner.zxing.CaptureActivity;

import f.a.b.b_2;
import f.a.b.c_2;
import f.a.b.d_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.service.PosprinterService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    public DashboardViewModel viewModel;
    public Button scanButton, scanFromAppButton, loginButton,logoutButton,connectButton,
    printButton,cutButton,urlTestButton,startServiceButton,stopServiceButton;
    public TextView showText,dashboardText;
    public Handler handler ;
    /**
     * null until onServiceConnected runs. The print and cut calls are guarded by connected, the
     * connect call by this being set.
     */
    public static b_2 printer;
    /**
     * Static, so it holds the view from whichever onCreateView ran last.
     */
    public static EditText addressInput;
    /**
     * Starts false and changes only in the callbacks that toggleConnection passes to printer.a and
     * printer.c. Being static, it keeps its value across view recreation.
     */
    public static boolean connected=false ;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // ViewModelProviders.of(this) scopes the model to this fragment, so it is kept across
        // configuration changes.
        viewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
         dashboardText = root.findViewById(R.id.text_dashboard);
         startServiceButton = root.findViewById(R.id.button);
         stopServiceButton = root.findViewById(R.id.button2);
        scanButton = root.findViewById(R.id.scan_button);
        scanFromAppButton = root.findViewById(R.id.scan_from_app);
        loginButton = root.findViewById(R.id.login);
        logoutButton = root.findViewById(R.id.logout);
        connectButton=  root.findViewById(R.id.connect);
        urlTestButton = root.findViewById(R.id.url_test);
        showText= root.findViewById(R.id.text_show);
        addressInput = root.findViewById(R.id.et_address);
        printButton = root.findViewById(R.id.print);
        cutButton = root.findViewById(R.id.cut);
        startServiceButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Toast.makeText(getActivity(),"i am an ImageButton in TitleFragment ! ", Toast.LENGTH_SHORT).show();
                // The view argument is not used by the helper, so null is passed.
                startService(null);
            }
        });

        stopServiceButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Toast.makeText(getActivity(),"i am an ImageButton in TitleFragment ! ", Toast.LENGTH_SHORT).show();
                stopService(null);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 99 is one of the two codes that onActivityResult reads a barcode
                // for.
                startActivityForResult(intent, 99);
            }
        });

        scanFromAppButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                new ScanHelper(getActivity()).start();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // onActivityResult ignores code 100; the stored login is shown by onResume when
                // this fragment comes back after LoginActivity.
                startActivityForResult(intent, 100);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                SharedPreferences shared=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                // Both keys are removed, so onResume finds no mobile and clears the text.
                shared.edit().remove("mobile").remove("token").apply();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 100);
                showText.setText("");
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // getText().toString() never returns null, so a press disconnects when connected
                // and otherwise connects to the typed address on port 9100.
                toggleConnection(addressInput.getText().toString());
            }
        });
        // Both calls check connected, so nothing is sent unless toggleConnection has already
        // succeeded.
        printButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // 连接打印机
                connectPrinter("leesam@mail.example");
                // 打印小票
                printText("6901236346815");
            }
        });
        cutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // 执行切纸
                cutPaper();
            }
        });
        // The handler must exist before the url test button can pass it to httpGet.
        createHandler();
        urlTestButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The result comes back with what 123456, the only code the handler parses.
                httpGet( "https://api.example/ai-promotion-server/extension/getJztUnit?userId=51214",handler,123456);
            }
        });
        // Observing with the view lifecycle owner stops updates when the view is destroyed, so
        // dashboardText is not touched after that.
        viewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dashboardText.setText(s);
            }
        });

        //启动服务，使用bindService开启服务
        Intent intent = new Intent(getActivity(), PosprinterService.class);
        // BIND_AUTO_CREATE creates the service if needed; printer is set later in
        // onServiceConnected, and onDestroyView unbinds the same connection.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        return root;
    }


    /**
     * When connected, this passes printer.b a d_2 whose a() shows a success toast and whose b()
     * shows a failure toast, plus a c_2 whose a() returns a one-entry command list. When not
     * connected it only shows a toast asking to connect first.
     */
    public final void cutPaper() {
        if (connected) {
            printer.b(new d_2() {
                @Override
                public void a() {
                    Toast.makeText( getContext(),"切纸成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void b() {
                    Toast.makeText( getContext(),"打印失败", Toast.LENGTH_SHORT).show();

                }
            },new c_2() {
                @Override
                public List<byte[]> a() {
                    List<byte[]>commands=new ArrayList<>();
                    byte[] command = f.a.c.a_2.f(66, 2);
                    commands.add(command);
                    return commands;
                }
            });
        }else{
            Toast.makeText( getContext(),"请先连接打印机", Toast.LENGTH_SHORT).show();
        }

    }

    public final void createHandler(){
       // Bound to the main looper, so handleMessage can update showText even though httpGet sends
       // from a worker thread.
       handler = new Handler (Looper.getMainLooper()) {

            @Override
            public void handleMessage (Message msg)
            {
                switch (msg.what){
                    case 123456:
                        // arg1 is not checked, so httpGet's plain-text error messages reach this
                        // parser. They throw JSONException and are shown as they are.
                        String result="";
                        try {
                            // For a body {"jdUnits":[{"a":1},{"b":2}]}, result becomes {"a":1} and
                            // {"b":2} on separate lines followed by 111111111. A body without a
                            // jdUnits array throws, and the raw text is shown instead.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            JSONArray array = jsonObject.getJSONArray ("jdUnits");
                            for (int i=0;i<array.length ();i++){
                                result += ((JSONObject) array.get (i)).toString ()+"\n";
                            }
                            result +="111111111";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = msg.obj.toString();
                        }
                        // Appends instead of replacing, so each press adds to the text that is
                        // already shown.
                        showText.setText(showText.getText() + result);
                        return;
                    default:
                        // Messages with other what codes go to the base Handler, whose
                        // handleMessage does nothing.
                        super.handleMessage (msg);
                }
            }
        };
    }

    /**
     * Same guard and toast callbacks as cutPaper, but the c_2 returns seven commands in a fixed
     * order. Only the sixth depends on the text argument; the order of the list is the order given
     * to printer.b.
     */
    public final void printText(String text) {
        if (connected) {
            printer.b(new d_2() {
                @Override
                public void a() {
                    Toast.makeText( getContext(),"打印成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void b() {
                    Toast.makeText( getContext(),"打印失败", Toast.LENGTH_SHORT).show();

                }
            },new c_2() {
                @Override
                public List<byte[]> a() {
                    List<byte[]>commands=new ArrayList<>();
                    byte[] prcommand = f.a.c.a_2.b();
                    commands.add(prcommand);
                    prcommand = f.a.c.a_2.e(1);
                    commands.add(prcommand);

                    prcommand = f.a.c.a_2.g(2);
                    commands.add(prcommand);

                    prcommand = f.a.c.a_2.i(2);
                    commands.add(prcommand);

                    prcommand = f.a.c.a_2.h(80);
                    commands.add(prcommand);
                    // The text is captured from the method parameter, which Java allows because it
                    // is never reassigned.
                    prcommand =  f.a.c.a_2.d(67, 13, text);
                    commands.add(prcommand);
                    prcommand = f.a.c.a_2.c();
                    commands.add(prcommand);
                    return commands;
                }
            });
        }else{
            Toast.makeText( getContext(),"请先连接打印机", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts only when connected is already true, and then sends a three-entry list whose middle
     * entry is built from address. It does not open a connection itself; toggleConnection does
     * that.
     */
    public final void connectPrinter(String address) {
        if (connected) {
            printer.b(new d_2() {
                @Override
                public void a() {
                    Toast.makeText( getContext(),"连接成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void b() {
                    Toast.makeText( getContext(),"连接失败", Toast.LENGTH_SHORT).show();

                }
            },new c_2() {
                @Override
                public List<byte[]> a() {
                        List<byte[]>commands=new ArrayList<>();
                        byte[] prcommand = f.a.c.a_2.b();
                        commands.add(prcommand);
                        prcommand = f.a.c.d_2.a(address);
                        commands.add(prcommand);

                    prcommand = f.a.c.a_2.c();
                    commands.add(prcommand);
                    return commands;
                }
            });
        }else{
            Toast.makeText( getContext(),"打印机未连接，请先连接打印机", Toast.LENGTH_SHORT).show();
        }

    }

    public static void toggleConnection(String address) {
        // Does nothing before the printer service is bound. When not connected, this always
        // connects, even with a null address. When connected, a null address does nothing and any
        // other value disconnects.
        if (printer != null && (address != null || !connected)) {
            if (connected) {
                // a() clears connected and b() leaves it true, so the flag follows the callback
                // result. The return stops a connect attempt from following in the same call.
                printer.a(new d_2() {
                    @Override
                    public void a() {
                        connected = false;
                    }

                    @Override
                    public void b() {
                        connected = true;
                    }
                });
                return;
            }
            // The port is fixed at 9100. connected stays false until a() runs, so print and cut
            // are refused while the attempt is pending.
            printer.c(address, 9100, new d_2() {
                @Override
                public void a() {
                    connected = true;
                }

                @Override
                public void b() {
                    connected = false;
                }
            });
        }
    }

    /**
     * Runs a GET on a new thread with a 60-second connect timeout and reports through the handler.
     * A 200 response sends the body with arg1 300; any other status sends an error text with the
     * status code and arg1 400; an IOException sends a network error text with arg1 400. Every
     * message carries the caller's what.
     */
    public static void httpGet(final String url, final Handler handler, final int what) {

        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    HttpURLConnection connection= (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(60000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    //判断服务器响应状态
                    if (connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                        InputStream is = connection.getInputStream();
                        //InputStream包装成字符流，一般指定为UTF-8,否则会中文会乱码
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"));
                        String result = "";
                        String line = null;
                        // readLine drops line terminators, so a body "a\nb" arrives as "ab".
                        while ((line = reader.readLine())!= null){
                            result +=line;
                        }
                        reader.close();
                        //异步消息通知主界面
                        if (handler!=null){
                            // Message.obtain takes a message from the shared pool instead of
                            // allocating a new one.
                            Message message = Message.obtain();
                            message.obj=result;
                            message.arg1=300;
                            message.what=what;
                            handler.sendMessage(message);
                        }
                    }else {
                        //此时可以写异步消息，通知主线程，失败信息
                        Message message = Message.obtain();
                        message.obj="请求错误,"+connection.getResponseCode();
                        message.arg1=400;
                        message.what=what;
                        handler.sendMessage(message);
                    }
                    // Reached only when no IOException was thrown earlier in the block.
                    connection.disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                    //此时可以写异步消息，通知主线程，失败信息
                    Message message = Message.obtain();
                    message.obj="请求异常,请检查网络";
                    message.arg1=400;
                    message.what=what;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * onServiceConnected stores the binder in the static printer. onServiceDisconnected only logs,
     * so printer keeps its last value.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            printer = (b_2) iBinder;//强制类型转换
            Log.e("myBinder", "connect");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("myBinder", "disconnect");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes 101 (scan from app) and 99 (scan button) are handled. The result intent
        // must carry a barcode extra.
        if ((requestCode == 101 || requestCode == 99) && resultCode == Activity.RESULT_OK) {
            showText.setText(intent.getExtras().get("barcode").toString());
            Toast.makeText( getContext(),intent.getExtras().get("barcode").toString(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroyView() {
        // Pairs with the bindService call in onCreateView; printer and connected are static and
        // are not reset here.
        getActivity().unbindService(serviceConnection);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences shared=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // If only mobile is stored, the text reads the mobile followed by " null", because a
        // missing token is concatenated as null.
        String username=shared.getString("mobile", null);
        String token=shared.getString("token", null);
        if(username!=null){
            showText.setText(username+" "+token);
        }else{
            showText.setText("");
        }
    }
    public void startService(View view){
        Intent intent = new Intent(getActivity(), MyService.class);
        // Each call leads to another onStartCommand in MyService, which posts its notification
        // again under the same id.
        getActivity().startService(intent);
    }

    public void stopService(View view){
        Intent intent = new Intent(getActivity(), MyService.class);
        // Stopping the service triggers its onDestroy toast.
        getActivity().stopService(intent);
    }
}
