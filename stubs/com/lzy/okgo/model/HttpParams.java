// Stand-in for OkGo 3's HttpParams (not served by any registry): form fields of a request.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, String> {
}
