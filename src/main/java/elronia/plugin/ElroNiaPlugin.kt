/*
 * Bridges a Flutter app to the Tencent location, search and map SDKs on Android. Dart calls arrive
 * on the "tencent_lbs" method channel and are dispatched by name in onMethodCall. When the engine
 * attaches, an event channel and a "tencent_map" platform view factory are registered alongside
 * it. The activity field is kept current by the ActivityAware callbacks and is the context most
 * SDK calls need, so calls made without an attached activity either fail with an "activity" error
 * or fall back to a default reply. The locationListener field holds the continuous-update listener
 * so a later request or cancel can remove it, and showLocationNotification is shared by the two
 * calls that move location tracking into the foreground.
 */
package elronia.plugin

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import callback.LocationCallback
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.`object`.param.SuggestionParam
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import handler.LocationStreamHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** 腾讯定位与地图插件 */
class ElroNiaPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Created in onAttachedToEngine and read again in onDetachedFromEngine, so that order must
     * hold or the lateinit access throws.
     */
    lateinit var channel: MethodChannel
    /**
     * Set on attach and reattach and cleared on both detach callbacks, so it is null during
     * configuration changes; branches copy it into a local val before use because a var property
     * cannot be smart-cast.
     */
    var activity: Activity? = null
    /**
     * Starts as null; this class never assigns it, so any value arrives through its public setter.
     */
    var eventSink: EventChannel.EventSink? = null
    /**
     * The listener of the current requestLocationUpdates registration, kept so the next
     * registration or cancelLocationUpdates can pass the same instance to removeUpdates; the
     * single-shot location call builds its own listener and never touches this field.
     */
    private var locationListener: LocationListener? = null

    /**
     * Builds a notification from the Dart-supplied title, text and image bytes and hands it to the
     * Tencent manager for foreground location; with no attached activity the apply block is
     * skipped and nothing happens, while callers still report success.
     */
    private fun showLocationNotification(
        title: String,
        text: String,
        icon: ByteArray,
    ) {
        activity?.apply {
            // 获取定位单例
            val tencentLocationManager: TencentLocationManager = TencentLocationManager.getInstance(this);
            // 获取系统的通知管理
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            // Channels exist only from Android O. The channel id is the app's package name, the
            // same id the builder below is given, so the two must stay equal; creating a channel
            // whose id already exists is allowed, so repeated calls do not fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建通知通道
                notificationManager.createNotificationChannel(NotificationChannel(
                    packageName,
                    "定位服务",
                    NotificationManager.IMPORTANCE_DEFAULT
                ));
            }
            // Icon.createWithData decodes the whole byte array as a compressed image file, so the
            // bytes must be encoded image data rather than raw pixels.
            val notification: Notification = Notification.Builder(this, packageName)
                .setSmallIcon(Icon.createWithData(icon, 0, icon.size))
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .build();
            // 启动通知栏
            tencentLocationManager.enableForegroundLocation(1, notification);
        }
    }

    /**
     * Runs when the engine attaches, before the activity callbacks: it makes this object the
     * method handler, passes the plugin to LocationStreamHandler for the location event channel
     * and registers the map view.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tencent_lbs")
        channel.setMethodCallHandler(this)
        val eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "tencent_lbs/events:location")
        eventChannel.setStreamHandler(LocationStreamHandler(this));
        // registerViewFactory runs inside the log message's string template, so the platform view
        // is registered as a side effect of building this string, and the logged value is its
        // boolean return; removing the log call would also drop the registration.
        Log.d(
            "ElroNiaPlugin",
            "onAttachedToEngine: registerViewFactory = ${
                flutterPluginBinding.platformViewRegistry.registerViewFactory(
                    "tencent_map",
                    MapViewFactory()
                )
            }"
        )
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    /**
     * Reuses the attach path so that after a configuration change the field points to the new
     * activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Only the method handler is cleared; the event channel built in onAttachedToEngine was a
     * local and cannot be reached here.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Each branch must answer result exactly once, either directly or through the callback object
     * it passes result to; unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "setApiKey" -> {
                // No key is applied here. The SDK reads its key from the manifest meta-data named
                // TencentMapSDK, so this branch only logs where to put it and replies null so the
                // Dart call completes.
                Log.d(
                    "ElroNiaPlugin",
                    "setApiKey: \n需要设置在项目的清单文件中，不能通过接口动态设置\n<application\n" +
                            "  <meta-data\n       android:name=\"TencentMapSDK\"\n       " +
                            "android:value=\"*****-*****-*****-*****-*****-*****\"/>\n" +
                            "</application>"
                )
                result.success(null)
            }

            "setUserAgreePrivacy" -> {
                // 隐私政策
                TencentMapInitializer.setAgreePrivacy(true)
                // Each SDK keeps its own consent flag, and location requests report code 4
                // (privacy not agreed) until this branch has run, so it must be called before
                // location or requestLocationUpdates.
                TencentLocationManager.setUserAgreePrivacy(true)
                Log.d("ElroNiaPlugin", "setUserAgreePrivacy: true")
                result.success(null)
            }

            "location" -> {
                // result.error returns Unit, so return result.error(...) both replies and leaves
                // onMethodCall in one step when no activity is attached.
                val activity = activity ?: return result.error("activity", "activity is null", null)
                //获取定位单例
                val tencentLocationManager = TencentLocationManager.getInstance(activity)
                // A missing level falls back to 4, the same default requestLocationUpdates uses.
                val level = call.argument<Int>("level")
                //创建定位请求
                val request = TencentLocationRequest.create()
                    .setRequestLevel(level ?: 4)
                    .setAllowGPS(true)// 是否允许GPS
                    .setLocMode(10)
                //是否开始定位
                val error =
                    tencentLocationManager.requestSingleFreshLocation(
                        request,
                        LocationListener(
                            tencentLocationManager,
                            LocationCallback(result, 1)
                        ),
                        Looper.getMainLooper()
                    )
                // On registration the result was handed to LocationCallback above, so the reply
                // comes from there; a failed registration is answered with its error code below.
                Log.d("ElroNiaPlugin", "location: requestLocation = $error")
                // Codes 0 to 4 are the registration outcomes named in the log texts; this switch
                // only logs, and the reply is decided after it.
                when (error) {
                    0 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 成功注册监听器"
                    )

                    1 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 设备缺少使用腾讯定位服务需要的基本条件"
                    )

                    2 -> Log.d(
                        "ElroNiaPlugin",
                        "location: manifest 中配置的 key 不正确"
                    )

                    3 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 自动加载libtencentloc.so失败"
                    )

                    4 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 未设置或未同意用户隐私"
                    )

                    else -> Log.d(
                        "ElroNiaPlugin",
                        "location: 文档未说明的其他错误"
                    )
                }
                // The code becomes a string, so for example a missing privacy consent reaches Dart
                // as an error with code "4".
                if (error != 0) result.error("$error", "location request failed", null)
            }

            "requestLocationUpdates" -> {
                val activity = activity ?: return result.error("activity", "activity is null", null)
                //获取定位单例
                val tencentLocationManager = TencentLocationManager.getInstance(activity)
                val level = call.argument<Int>("level")
                val notificationTitle = call.argument<String>("notificationTitle")
                val notificationText = call.argument<String>("notificationText")
                val notificationIcon = call.argument<ByteArray>("notificationIcon")
                // Foreground mode needs all three notification arguments. If any one is missing,
                // updates are still registered but without a notification, and because of this
                // check the !! below cannot throw.
                val enableForeground =
                    !(notificationTitle == null || notificationText == null || notificationIcon == null);
                Log.d(
                    "ElroNiaPlugin",
                    "location: enableForeground=$enableForeground, notificationTitle=$notificationTitle, notificationText=$notificationText"
                );
                if (enableForeground) {
                    showLocationNotification(
                        notificationTitle!!,
                        notificationText!!,
                        notificationIcon!!
                    );
                }
                val request = TencentLocationRequest.create()
                    .setRequestLevel(
                        level ?: 4
                    )
                    .setAllowGPS(true)// 是否允许GPS
                    .setLocMode(10)
                // The interval is read as an Int and widened to Long, for example 5000 becomes
                // 5000L; when it is absent, 1000L is used.
                val interval = call.argument<Int>("interval")
                request.setInterval(interval?.toLong() ?: 1000L);
                Log.d("ElroNiaPlugin", "location: requestLocation interval= ${
                    (call.argument<Int>("interval")?.toLong() ?: 1000L)
                }")
                //是否开始定位
                if (locationListener != null) tencentLocationManager.removeUpdates(locationListener)
                // The previous listener was removed just above, so replacing the field leaves only
                // one update listener registered through this plugin; the callback gets the plugin
                // rather than result, and result is answered below.
                locationListener =
                    LocationListener(null, LocationCallback(this, 2));
                val error =
                    tencentLocationManager.requestLocationUpdates(
                        request,
                        locationListener,
                        Looper.getMainLooper()
                    )
                Log.d("ElroNiaPlugin", "location: requestLocation = $error")
                when (error) {
                    0 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 成功注册监听器"
                    )

                    1 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 设备缺少使用腾讯定位服务需要的基本条件"
                    )

                    2 -> Log.d(
                        "ElroNiaPlugin",
                        "location: manifest 中配置的 key 不正确"
                    )

                    3 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 自动加载libtencentloc.so失败"
                    )

                    4 -> Log.d(
                        "ElroNiaPlugin",
                        "location: 未设置或未同意用户隐私"
                    )

                    else -> Log.d(
                        "ElroNiaPlugin",
                        "location: 文档未说明的其他错误"
                    )
                }
                // The call is answered right after registration is attempted, with the error code
                // if it failed.
                if (error == 0) result.success(null) else result.error("$error", "location request failed", null)
            }

            "cancelLocationUpdates" -> {
                // Copied to a local so the null check smart-casts; with no activity or no earlier
                // registration nothing is removed, and the call still succeeds.
                val activity = activity
                //获取定位单例
                if (activity != null && locationListener != null) {
                    TencentLocationManager.getInstance(activity)
                        .removeUpdates(locationListener)
                }
                result.success(null)
            }

            "suggestSearch" -> {
                val keyword = call.argument<String>("keyword")
                val region = call.argument<String>("region")
                Log.d(
                    "ElroNiaPlugin",
                    "suggestSearch: keyword = $keyword, region = $region"
                )
                // The reply is left to SuggestionCallback, which receives result; this branch
                // never answers it directly.
                TencentSearch(activity)
                    .suggestion(
                        SuggestionParam(keyword, region),
                        SuggestionCallback(result)
                    )
            }

            "searchInCity" -> {
                val city = call.argument<String>("city")
                val keyword = call.argument<String>("keyword")
                Log.d("ElroNiaPlugin", "searchInCity: city = $city, keyword = $keyword")
                result.success("")
            }

            "canOpenMapApp" -> {
                result.success(false)
            }

            "openMapApp" -> {
                val longitude = call.argument<Double>("longitude")
                val latitude = call.argument<Double>("latitude")
                val title = call.argument<String>("title")
                val subtitle = call.argument<String>("subtitle")
                val idx = call.argument<Int>("idx")
                Log.d(
                    "ElroNiaPlugin",
                    "openMapApp: longitude = $longitude, latitude = $latitude, title = $title, " +
                            "subtitle = $subtitle, idx = $idx"
                )
                // Without idx no app can be chosen, so the answer is false rather than an error.
                if (idx == null) {
                    result.success(false)
                    return
                }
                // idx is a position in MapApp.values(), so reordering the enum constants changes
                // which app a given Dart index opens.
                val mapApp = MapApp.values()[idx]
                val uri: String
                val packageName: String
                when (mapApp) {
                    MapApp.TencentMap -> {
                        packageName = "com.tencent.map"
                        // Tencent's marker URI takes latitude first, for example coord:39.9,116.4
                        // for latitude 39.9 and longitude 116.4.
                        uri =
                            "qqmap://map/marker?marker=coord:${latitude},$longitude;" +
                                    "title:$title;addr:$subtitle"
                    }

                    MapApp.BaiduMap -> {
                        packageName = "com.baidu.BaiduMap"
                        // coord_type tells Baidu the pair is gcj02, so the same latitude,longitude
                        // values are passed on unchanged.
                        uri =
                            "baidumap://map/marker?location=$latitude,$longitude&title=$title&" +
                                    "content=$subtitle&coord_type=gcj02"
                    }

                    MapApp.AmapMap -> {
                        packageName = "com.autonavi.minimap"
                        // Amap takes latitude and longitude as separate lat and lon parameters and
                        // receives only the title, not the subtitle.
                        uri =
                            "androidamap://viewMap?sourceApplication=appname&lat=${latitude}&" +
                                    "lon=${longitude}&dev=0&poiname=${title}"
                    }
                }
                // 目标地图应用未安装时无法打开
                val launchIntent = activity?.packageManager?.getLaunchIntentForPackage(packageName)
                // The launch intent serves only as an installed check; the answer is false when
                // the package has no launch entry or no activity is attached.
                if (launchIntent == null) {
                    result.success(false)
                    return
                }
                // The map is opened with an ACTION_VIEW intent for the app's own URI scheme,
                // pinned by setPackage so it resolves only inside that package; NEW_TASK makes it
                // start as its own task.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse(uri)
                intent.setPackage(packageName)
                activity?.startActivity(intent)
                // true means startActivity was called; it does not confirm that the target app
                // handled the URI.
                result.success(true)
            }

            // 检查定位权限
            "checkPermission" -> {
                // Both coarse and fine location must be granted; with only coarse granted, or with
                // no attached activity, the answer is false.
                val permissionList = listOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                );

                val activity = activity
                // 检查定位权限是否通过
                val hasPermission = activity != null && permissionList.all {
                    ContextCompat.checkSelfPermission(
                        activity,
                        it
                    ) == PackageManager.PERMISSION_GRANTED
                }
                Log.d("ElroNiaPlugin", "checkPermission: hasPermission=$hasPermission")
                result.success(hasPermission)
            }

            "enableForegroundLocation" -> {
                // Title and text default to empty strings, but the icon is required because the
                // notification's small icon is built from it.
                val notificationTitle = call.argument<String>("title") ?: ""
                val notificationText = call.argument<String>("text") ?: ""
                val notificationIcon = call.argument<ByteArray>("icon")
                if (notificationIcon == null) {
                    result.error(
                        "icon",
                        "icon is null",
                        null
                    )
                    return;
                }
                showLocationNotification(notificationTitle, notificationText, notificationIcon);
                result.success(null)
            }

            "disableForegroundLocation" -> {
                // Turns foreground mode off on the same singleton; unlike enabling, this branch
                // needs an attached activity and returns an error without one.
                val activity = activity ?: return result.error("activity", "activity is null", null)
                val tencentLocationManager = TencentLocationManager.getInstance(activity);
                tencentLocationManager.disableForegroundLocation(true);
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
