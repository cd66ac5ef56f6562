// Stand-in for an LLM service, not a model: the OpenAI-compatible chat API over HTTPS on
// 127.0.0.1:443 (for api.llm7.io, with the self-signed keystore stubs/llm-standin.p12) and the
// Ollama chat API over HTTP on 127.0.0.1:11434. Its answer is the text quoted after
// "ORIGINAL TEXT TO TRANSLATE:" (its first sentence for a summary prompt) behind the target
// language that the prompt names, e.g. "(Polski) Kill the dragon". It serves the models named on
// its command line, by default gpt-5-mini and llama3, and prints each request it gets.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LlmServer {
    public record Request(String path, String authorization, JsonObject body) {
        public String prompt() {
            return body.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString();
        }
    }

    public static final List<String> MODELS = new CopyOnWriteArrayList<>();
    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Pattern LANGUAGE = Pattern.compile("(?:into|text to) (.+?)\\. Your ONLY");
    private static final Pattern TEXT = Pattern.compile("ORIGINAL TEXT TO TRANSLATE:\n\"(.*)\"$", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        MODELS.addAll(args.length > 0 ? List.of(args) : List.of("gpt-5-mini", "llama3"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/llm-standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(https, HttpServer.create(new InetSocketAddress("127.0.0.1", 11434), 0))) {
            server.createContext("/v1/chat/completions", exchange -> chat(exchange, false));
            server.createContext("/api/chat", exchange -> chat(exchange, true));
            // Replies with a bare JSON array of model ids, unlike the OpenAI API, which wraps the
            // list as an object with "object":"list" and a "data" array.
            server.createContext("/v1/models", exchange -> {
                JsonArray models = new JsonArray();
                MODELS.forEach(id -> {
                    JsonObject model = new JsonObject();
                    model.addProperty("id", id);
                    models.add(model);
                });
                reply(exchange, 200, models.toString());
            });
            server.start();
        }
        System.out.println("LLM stand-in serving " + MODELS);
    }

    private static void chat(HttpExchange exchange, boolean ollama) throws IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The Authorization header is only recorded and never checked, so a missing or wrong key
        // still gets an answer, unlike the OpenAI API, which answers 401.
        Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"), body);
        REQUESTS.add(request);
        String model = body.get("model").getAsString();
        System.out.println("LLM stand-in got " + request.path() + " for " + model + ": " + request.prompt().replaceAll("(?s).*TRANSLATE:\n", ""));
        Matcher language = LANGUAGE.matcher(request.prompt());
        Matcher text = TEXT.matcher(request.prompt());
        if (!MODELS.contains(model) || !language.find() || !text.find()) {
            String error = new JsonPrimitive(MODELS.contains(model) ? "no text to translate" : "model '" + model + "' not found").toString();
            reply(exchange, MODELS.contains(model) ? 400 : 404, ollama ? "{\"error\":" + error + "}" : "{\"error\":{\"message\":" + error + "}}");
            return;
        }
        String original = text.group(1);
        if (request.prompt().contains("summarize")) original = original.split("(?<=[.!?])\\s+", 2)[0];
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", "(" + language.group(1) + ") " + original);
        JsonObject answer = new JsonObject();
        // The Ollama-style answer is always one JSON object whatever the request's "stream" field
        // says, unlike Ollama, whose chat endpoint streams chunks unless "stream" is false.
        if (ollama) {
            answer.add("message", message);
            answer.addProperty("done", true);
        } else {
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            answer.add("choices", choices);
        }
        reply(exchange, 200, answer.toString());
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
