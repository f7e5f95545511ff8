/*
 * Builds REST endpoint URLs for the library server and decrypts string resources. getServerHost
 * picks a host resource from the emulator check and AppEnvironment.current. getBaseUrl adds the
 * scheme, an optional port, the REST path and the version, and each public URL getter appends one
 * endpoint segment. getDecryptedResource Base64-decodes a string resource, decrypts it with a
 * PbeCipher keyed from the package name, and keeps the result per resource id.
 */
package net.brivabex.fakecalllib.resource;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;

import net.brivabex.app.UpdateInfo;
import net.brivabex.crypto.PbeCipher;
import net.brivabex.fakecalllib.R;
import net.brivabex.device.AppEnvironment;
import net.brivabex.util.Logger;

/**
 * 서버 URL 가져오는 유틸리티
 */
public class ServerUrls {
    /**
     * Holds decrypted strings by resource id, shared by every caller for the life of the process;
     * failed decryptions are not stored, so the next call tries again.
     */
    static final HashMap<Integer, String> decryptedCache = new HashMap<>();

    // 서버 호스트 이름 가져오기
    private static final String getServerHost(Context context) {
        String host = "";
        // 에뮬레이터인 경우는 app_server_lib 리소스 사용
        if (AppEnvironment.isEmulator())
        {
            host = context.getString(R.string.app_server_lib);
            Logger.warn("fcalllib:Resource", "emulator and local server. If public server is needed, change the resource file");
        }
        else
        {
            // An emulator always uses app_server_lib whatever the environment; on a device, an
            // environment value matching none of the three cases leaves host at its initial value.
            switch (AppEnvironment.current)
            {
                case testLocal:
                    host = context.getString(R.string.app_server_lib_local);
                    break;
                case testProduction:
                    host = context.getString(R.string.app_server_lib_test);
                    break;
                case release:
                    host = context.getString(R.string.app_server_lib);
                    break;
            }
        }
        return host;
    }

    // 서버의 기본 URL 가져오기
    private static String getBaseUrl(Context context)
    {
        String fullHost = "https://" + getServerHost(context);

        if (context.getString(R.string.app_server_lib_port).trim().length() > 0)
        {
            fullHost += ":" + context.getString(R.string.app_server_lib_port);
        }

        fullHost += "/" + context.getString(R.string.app_rest);

        fullHost += "/" + context.getString(R.string.rest_version);
        return fullHost;
    }

    // 서버 리모트 설정 URL
    public static String getRemoteConfigUrl(Context context)
    {
        String fullHost = getBaseUrl(context);
        fullHost += "/" + context.getString(R.string.app_rest_remoteconfig_post);
        return fullHost;
    }

    // 서버 업데이트 확인 URL
    public static String getUpdateCheckUrl(Context context)
    {
        String fullHost = getBaseUrl(context);
        fullHost += "/" + context.getString(R.string.app_rest_application_update_get);
        Logger.debug("fcalllib:Resource", "check update > " + fullHost);
        return fullHost;
    }

    // 문자열 값 복호화
    public static String getDecryptedResource(Context context, int id)
    {
        String decrypted = decryptedCache.get(id);
        // On a cache miss the resource text is Base64-decoded and decrypted; any exception is
        // logged without its message and returns null, which callers must handle.
        if (decrypted == null) {
            try {
                // 패키지 이름 참조
                UpdateInfo info = UpdateInfo.fromPackage(context);

                //이름으로 키 생성
                PbeCipher cipher = new PbeCipher(PbeCipher.shuffle(info.packageName), PbeCipher.shuffle("&[4EsK-7").getBytes());

                //바이트 배열 복호화
                byte[] targetBytes = context.getString(id).getBytes();
                byte[] encryptedBytes = Base64.decode(targetBytes, Base64.DEFAULT);
                String decryptedString = cipher.decrypt(encryptedBytes);
                decryptedCache.put(id, decryptedString);
                return decryptedString;
            }
            catch (Exception e)
            {
                Logger.error("fcalllib:Resource", "decrypted error");
                return null;
            }
        }
        else
        {
            return decrypted;
        }
    }
}
