/*
 * Replacement for the web services the app calls (listings API, geocoding, distance matrix, zip
 * lookup, the SOAP member services and the picture host), which cannot be reached here. It works
 * on the data files in stubs/data and answers for any host name: the app reaches it as its HTTP
 * and HTTPS proxy, and speaks TLS after CONNECT with the key in
 * the keystore named by javax.net.ssl.trustStore. Writes are kept in memory only.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackendServer {

	private static final int PAGE_SIZE = 10;
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String PAYMENT_PLAN_URL = "http://groups-portal.example/User/PaymentPlanApp.aspx?id=";

	private final File dataDir;
	private final List<JSONObject> listings = new ArrayList<JSONObject>();
	private final List<JSONObject> places = new ArrayList<JSONObject>();
	private final List<JSONObject> members = new ArrayList<JSONObject>();
	/** Cities stored by SaveCityZip, by zip code. */
	public final Map<String, String> savedCities = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Comments stored by CommentScreen. */
	public final List<String> comments = Collections.synchronizedList(new ArrayList<String>());
	/** Mails recorded by BusinessAutoEmail: to, then the payment-plan link. */
	public final List<String[]> mails = Collections.synchronizedList(new ArrayList<String[]>());
	private ServerSocket serverSocket;
	private SSLContext tls;

	public BackendServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		for (String f : new String[] { "businesses.json", "tours.json", "announcements.json" }) {
			addAll(listings, new JSONArray(read(new File(dataDir, f))));
		}
		addAll(places, new JSONArray(read(new File(dataDir, "places.json"))));
		addAll(members, new JSONArray(read(new File(dataDir, "members.json"))));
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("backend listening on 127.0.0.1:" + server.start());
		Thread.currentThread().join();
	}

	/** Listens on a free loopback port and returns it. */
	public int start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = serverSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "backend");
		t.setDaemon(true);
		t.start();
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket s) {
		try {
			Request req = Request.read(s.getInputStream());
			if (req == null) {
				return;
			}
			// A proxy would tunnel CONNECT through to the named host; here the connection is
			// answered locally, and TLS is ended with the keystore's own key for whatever host was
			// asked.
			if (req.method.equals("CONNECT")) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				String host = req.target.substring(0, req.target.indexOf(':'));
				SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, host, 443, true);
				ssl.setUseClientMode(false);
				s = ssl;
				req = Request.read(s.getInputStream());
				if (req == null) {
					return;
				}
				req.host = host;
			}
			answer(req, s.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			// The trust store is always loaded as PKCS12, whatever javax.net.ssl.trustStoreType
			// says, and its key entry serves as the server key.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			ks.load(in, pass);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}

	private void answer(Request req, OutputStream out) throws Exception {
		String path = req.path;
		String type = "application/json";
		byte[] body;
		int status = 200;
		if (req.host.equalsIgnoreCase("ziptasticapi.com")) {
			body = zip(path.substring(1)).toString().getBytes("UTF-8");
		} else if (path.equals("/rest.aspx")) {
			body = listings(req.query).toString().getBytes("UTF-8");
		} else if (path.equals("/maps/api/geocode/json")) {
			body = geocode(param(req.query, "address")).toString().getBytes("UTF-8");
		} else if (path.equals("/maps/api/distancematrix/json")) {
			body = distance(param(req.query, "origins"), param(req.query, "destinations")).toString().getBytes("UTF-8");
		} else if (path.toLowerCase(Locale.US).endsWith(".asmx")) {
			type = "text/xml; charset=utf-8";
			body = soap(req.headers.get("soapaction"), req.body).getBytes("UTF-8");
		} else {
			body = picture(path.substring(path.lastIndexOf('/') + 1));
			type = "image/" + (path.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpeg");
			if (body == null) {
				status = 404;
				type = "text/plain";
				body = "not found".getBytes("UTF-8");
			}
		}
		// Every answer closes the connection, so each connection carries exactly one request,
		// unlike a keep-alive HTTP/1.1 server.
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	// ---- listings API ----

	JSONObject listings(String query) throws Exception {
		if (!"yodio.yodios.get".equals(param(query, "method"))) {
			return new JSONObject().put("Status", "ERROR").put("Message", "unknown method");
		}
		List<String> fields = params(query, "field");
		List<String> values = params(query, "value");
		Map<String, String> f = new HashMap<String, String>();
		for (int i = 0; i < fields.size() && i < values.size(); i++) {
			f.put(fields.get(i), values.get(i));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		final double lat = num(f.get("latitude")), lon = num(f.get("longitude"));
		for (JSONObject item : listings) {
			if (f.containsKey("categories") && !f.get("categories").equals(item.optString("Category"))) {
				continue;
			}
			if (f.containsKey("keywords")) {
				String k = f.get("keywords").toLowerCase(Locale.US);
				if (!item.getString("Title").toLowerCase(Locale.US).contains(k)
						&& !item.getString("Description").toLowerCase(Locale.US).contains(k)) {
					continue;
				}
			}
			if (f.containsKey("distance") && !(milesTo(item, lat, lon) <= num(f.get("distance")))) {
				continue;
			}
			found.add(item);
		}
		String sort = f.get("sortby");
		if ("1".equals(sort)) {
			Collections.sort(found, Comparator.comparing((JSONObject o) -> o.optString("Created")).reversed());
		} else if ("2".equals(sort)) {
			Collections.sort(found, Comparator.comparing((JSONObject o) -> o.optString("Title").toLowerCase(Locale.US)));
		} else if ("8".equals(sort)) {
			Collections.sort(found, Comparator.comparingDouble((JSONObject o) -> milesTo(o, lat, lon)));
		}
		int page = f.containsKey("pageon") ? (int) num(f.get("pageon")) : 1;
		JSONArray collection = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
			collection.put(found.get(i));
		}
		return new JSONObject().put("Status", "OK").put("Data", new JSONObject().put("Collection", collection));
	}

	private static double milesTo(JSONObject item, double lat, double lon) {
		JSONObject loc = item.optJSONObject("Location");
		double ilat = num(loc.optString("Latitude")), ilon = num(loc.optString("Longitude"));
		if (Math.abs(ilat) > 90 || Math.abs(ilon) > 180) {
			return Double.NaN;
		}
		return km(lat, lon, ilat, ilon) / 1.609344;
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- geocoding, distance and zip lookup ----

	private JSONObject place(String cityOrZip) {
		String k = cityOrZip == null ? "" : cityOrZip.trim();
		for (JSONObject p : places) {
			if (p.optString("zip").equals(k) || p.optString("city").equalsIgnoreCase(k)) {
				return p;
			}
		}
		return null;
	}

	JSONObject geocode(String address) throws Exception {
		// Only an exact zip, or a city name matched without regard to case, from places.json is
		// found, where Google's Geocoding API also reads full addresses; the answer carries
		// nothing but geometry.location.
		JSONObject p = place(address);
		if (p == null) {
			return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
		}
		JSONObject loc = new JSONObject().put("lat", p.getDouble("latitude")).put("lng", p.getDouble("longitude"));
		return new JSONObject().put("status", "OK").put("results",
				new JSONArray().put(new JSONObject().put("geometry", new JSONObject().put("location", loc))));
	}

	/**
	 * Distances here are great-circle distances, not routes along roads as in Google's Distance
	 * Matrix API. Origins and destinations must each be one "lat,lng" pair: an address gives NaN,
	 * and a bare name with no comma gives an index error. No duration or address fields are
	 * returned.
	 */
	JSONObject distance(String origins, String destinations) throws Exception {
		String[] o = origins.split(","), d = destinations.split(",");
		double km = km(num(o[0]), num(o[1]), num(d[0]), num(d[1]));
		JSONObject element = new JSONObject().put("status", "OK").put("distance", new JSONObject()
				.put("text", km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%,.1f km", km))
				.put("value", Math.round(km * 1000)));
		return new JSONObject().put("status", "OK")
				.put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
	}

	JSONObject zip(String zip) throws Exception {
		JSONObject p = place(zip);
		if (p == null || !p.optString("zip").equals(zip)) {
			return new JSONObject().put("error", "Zip Code not found!");
		}
		return new JSONObject().put("country", "US").put("state", p.getString("state")).put("city", p.getString("city"));
	}

	// ---- SOAP member services ----

	String soap(String soapAction, byte[] xml) throws Exception {
		String action = soapAction == null ? "" : soapAction.replace("\"", "");
		String op = action.substring(action.lastIndexOf('/') + 1);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
		Element operation = firstElement(doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
		Map<String, String> p = new HashMap<String, String>();
		for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				boolean nil = "true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
				p.put(n.getLocalName(), nil ? null : n.getTextContent());
			}
		}
		JSONArray rows = operation(op, p);
		String ns = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
		String json = new JSONObject().put("jsonarray", rows).toString();
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><"
				+ op + "Response xmlns=\"" + escape(ns) + "\"><" + op + "Result>" + escape(json) + "</" + op
				+ "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}

	private synchronized JSONArray operation(String op, Map<String, String> p) throws Exception {
		JSONArray rows = new JSONArray();
		if (op.equals("Search_MemberList_All")) {
			List<JSONObject> found = membersOf(p.get("appid"));
			Collections.sort(found, Comparator.comparing((JSONObject m) -> m.optString("Last_Name").toLowerCase(Locale.US))
					.thenComparing(m -> m.optString("First_Name").toLowerCase(Locale.US)));
			for (JSONObject m : found) {
				rows.put(row(m, false));
			}
		} else if (op.equals("SearchMemberByKeyword") || op.equals("SearchZipCodes") || op.equals("SearchMemberByClassyear")) {
			String k = p.get("Keyword") == null ? "" : p.get("Keyword").trim().toLowerCase(Locale.US);
			for (JSONObject m : membersOf(p.get("appid"))) {
				boolean match;
				if (op.equals("SearchMemberByKeyword")) {
					String maiden = m.isNull("Maiden_Name") ? "" : m.getString("Maiden_Name");
					match = (m.optString("First_Name") + " " + maiden + " " + m.optString("Last_Name"))
							.toLowerCase(Locale.US).contains(k);
				} else if (op.equals("SearchZipCodes")) {
					match = m.optString("ZipCode").equals(k) || city(m.optString("ZipCode")).equalsIgnoreCase(k);
				} else {
					match = m.optString("Class_Year").equals(k);
				}
				if (match && k.length() > 0) {
					rows.put(row(m, false));
				}
			}
		} else if (op.equals("SearchMemberDetails") || op.equals("EditProfileGet")) {
			JSONObject m = member(p.get("userid"));
			if (m != null) {
				JSONObject r = row(m, true);
				if (op.equals("EditProfileGet")) {
					r.put("UserEmail", m.getString("UserEmail"));
				}
				rows.put(r);
			}
		} else if (op.equals("EditProfileSave")) {
			JSONObject m = member(p.get("UserID"));
			if (m != null) {
				m.put("First_Name", p.get("fname")).put("Last_Name", p.get("lastname"))
						.put("Maiden_Name", p.get("maidenname") == null ? JSONObject.NULL : p.get("maidenname"))
						.put("Class_Year", p.get("classyear")).put("ZipCode", p.get("zipcode")).put("Gender", p.get("gender"))
						.put("School_Name", p.get("Schoolname"));
				if (p.get("picture") != null) {
					m.put("Picture", p.get("picture"));
				}
				// The app sends "A" when the password box is left empty: the password stays.
				if (p.get("password") != null && !p.get("password").equals("A")) {
					m.put("Password", p.get("password"));
				}
			}
			rows.put(result(m != null));
		} else if (op.equals("SaveCityZip")) {
			boolean ok = p.get("CityName") != null && p.get("CityName").length() > 0 && p.get("ZipCode") != null;
			if (ok) {
				savedCities.put(p.get("ZipCode"), p.get("CityName"));
			}
			rows.put(result(ok));
		} else if (op.equals("UploadImage")) {
			boolean ok = p.get("encodedImage") != null && p.get("imagename") != null;
			if (ok) {
				uploads.put(p.get("imagename"), Base64.getMimeDecoder().decode(p.get("encodedImage")));
			}
			rows.put(result(ok));
		} else if (op.equals("CommentScreen")) {
			boolean ok = p.get("comment") != null && p.get("comment").trim().length() > 0;
			if (ok) {
				comments.add(p.get("comment"));
			}
			rows.put(result(ok));
		} else if (op.equals("BusinessAutoEmail")) {
			JSONObject m = memberByEmail(p.get("username"));
			if (m != null) {
				mails.add(new String[] { m.getString("UserEmail"), PAYMENT_PLAN_URL + m.getString("User_ID") });
			}
			rows.put(result(m != null));
		} else if (op.equals("UserLogin")) {
			JSONObject m = memberByEmail(p.get("username"));
			if (m != null && m.getString("Password").equals(p.get("password")) && m.getString("App_ID").equals(p.get("appid"))) {
				rows.put(new JSONObject().put("User_ID", m.getString("User_ID")).put("UserEmail", m.getString("UserEmail"))
						.put("App_ID", m.getString("App_ID")));
			} else {
				rows.put(result(false));
			}
		} else if (op.equals("UserRegistration")) {
			boolean ok = memberByEmail(p.get("email")) == null;
			if (ok) {
				int id = 0;
				for (JSONObject m : members) {
					id = Math.max(id, Integer.parseInt(m.getString("User_ID")));
				}
				members.add(new JSONObject().put("User_ID", String.valueOf(id + 1)).put("First_Name", p.get("fname"))
						.put("Last_Name", p.get("lastname")).put("Maiden_Name", JSONObject.NULL)
						.put("Class_Year", p.get("classyear")).put("ZipCode", p.get("zipcode")).put("Picture", "")
						.put("School_Name", "").put("Gender", "").put("UserEmail", p.get("email"))
						.put("Password", p.get("password")).put("App_ID", p.get("appid")));
			}
			rows.put(result(ok));
		} else {
			throw new IllegalArgumentException("unknown operation " + op);
		}
		return rows;
	}

	private List<JSONObject> membersOf(String appid) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : members) {
			if (m.optString("App_ID").equals(appid)) {
				found.add(m);
			}
		}
		return found;
	}

	private JSONObject member(String userid) {
		for (JSONObject m : members) {
			if (m.optString("User_ID").equals(userid == null ? null : userid.trim())) {
				return m;
			}
		}
		return null;
	}

	private JSONObject memberByEmail(String email) {
		for (JSONObject m : members) {
			if (email != null && m.optString("UserEmail").equalsIgnoreCase(email.trim())) {
				return m;
			}
		}
		return null;
	}

	/** The city saved for a zip by SaveCityZip, else the one in the places file, else "". */
	private String city(String zip) {
		if (savedCities.containsKey(zip)) {
			return savedCities.get(zip);
		}
		JSONObject p = place(zip);
		return p != null && p.optString("zip").equals(zip) ? p.optString("city") : "";
	}

	private JSONObject row(JSONObject m, boolean details) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : new String[] { "User_ID", "First_Name", "Last_Name", "Maiden_Name", "Class_Year", "ZipCode", "Picture" }) {
			r.put(k, m.get(k));
		}
		r.put("City", city(m.optString("ZipCode")));
		if (details) {
			r.put("School_Name", m.get("School_Name")).put("Gender", m.get("Gender"));
		}
		return r;
	}

	private static JSONObject result(boolean ok) throws Exception {
		return new JSONObject().put("result", ok ? "true" : "false");
	}

	// ---- pictures ----

	private byte[] picture(String name) throws IOException {
		synchronized (this) {
			if (uploads.containsKey(name)) {
				return uploads.get(name);
			}
		}
		File f = new File(new File(dataDir, "images"), name);
		return name.length() > 0 && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- helpers ----

	private static void addAll(List<JSONObject> to, JSONArray from) throws Exception {
		for (int i = 0; i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static List<String> params(String query, String name) throws Exception {
		List<String> found = new ArrayList<String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if (k.equals(name)) {
				found.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return found;
	}

	private static String param(String query, String name) throws Exception {
		List<String> found = params(query, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One HTTP/1.1 request: a proxy's absolute target or an origin-form one after CONNECT. */
	static final class Request {
		String method, target, host = "", path, query;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		static Request read(InputStream in) throws IOException {
			String line = line(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			Request r = new Request();
			String[] parts = line.split(" ");
			r.method = parts[0];
			r.target = parts[1];
			for (String h; (h = line(in)) != null && !h.isEmpty();) {
				int c = h.indexOf(':');
				r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.US), h.substring(c + 1).trim());
			}
			// Only a Content-Length body is read; a chunked body, which HTTP/1.1 servers accept,
			// is left unread and the body stays empty.
			if (r.headers.containsKey("content-length")) {
				r.body = new byte[Integer.parseInt(r.headers.get("content-length"))];
				for (int off = 0, n; off < r.body.length; off += n) {
					if ((n = in.read(r.body, off, r.body.length - off)) < 0) {
						throw new IOException("short body");
					}
				}
			}
			if (!r.method.equals("CONNECT")) {
				URI uri = URI.create(r.target);
				r.host = uri.getHost() != null ? uri.getHost() : r.headers.getOrDefault("host", "").replaceAll(":.*", "");
				r.path = uri.getRawPath();
				r.query = uri.getRawQuery();
			}
			return r;
		}

		private static String line(InputStream in) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;) {
				if (c == '\n') {
					return b.toString("ISO-8859-1").replace("\r", "");
				}
				b.write(c);
			}
			return b.size() > 0 ? b.toString("ISO-8859-1") : null;
		}
	}
}
