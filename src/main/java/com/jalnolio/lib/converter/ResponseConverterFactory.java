/*
 * Retrofit uses this factory for every response type. Each body is read as text, parsed as a JSON
 * object, and its "result" checked; failures become ApiException before any mapping, and otherwise
 * Gson maps the whole text onto the requested type.
 */
package com.jalnolio.lib.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnolio.lib.ApiException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把 {"result","message","data","return_code"} 的返回转成 HttpResult;result 为 0 时抛出 ApiException
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson gson;

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // The body can be read only once, so the text is kept for the second parse with
                // Gson.
                String json = value.string();
                JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
                JsonElement result = envelope.get("result");
                // A missing "result" also counts as failure;
                // {"result":0,"return_code":5,"message":"x"} throws code 5 with "x", and a missing
                // code or message gives 0 or "".
                if (result == null || result.getAsInt() == 0) {
                    JsonElement code = envelope.get("return_code");
                    JsonElement message = envelope.get("message");
                    throw new ApiException(code == null ? 0 : code.getAsInt(),
                            message == null || message.isJsonNull() ? "" : message.getAsString());
                }
                // The whole envelope, not only "data", is mapped onto type.
                return gson.fromJson(json, type);
            }
        };
    }
}
