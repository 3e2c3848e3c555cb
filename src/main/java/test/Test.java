/*
 * Fetches a page by GET with GBK decoding (the URL is the first argument or a default) and keeps
 * the text between two marker strings. It strips labels, tags and full-width spaces from that
 * text, then splits what remains into digit runs and non-digit runs. Each pair is printed as a
 * Java statement that puts a code and a name into a hashtable.
 */
package test;

import dravavik.httpClient.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {
	public static void main(String[] args) throws Exception{
		HttpClientUtil httpclient= new HttpClientUtil();
		httpclient.setUrl(args.length > 0 ? args[0] : "http://www.stats.gov.cn/tjbz/xzqhdm/t20090626_402568086.htm");
		httpclient.setMethod("get");
		httpclient.setCharSet("GBK");
		String html = httpclient.getContentHtml();
		// If either marker is absent, indexOf returns -1 and substring throws.
		html = html.substring(html.indexOf("代码　名称"), html.indexOf("说明：(*)表示2008年根据国标修改的县及县以上行政区划代码和名称"));
		html = html.replaceAll("代码", "");
		html = html.replaceAll("名称", "");
		html = html.replaceAll("<P>", "");
		html = html.replaceAll("</P>", "");
		html = html.replaceAll("<BR>", "");
		html = html.replaceAll("&nbsp;", "");
		html = html.replaceAll("　", "");
		// Pairing is by position: "12A34B" gives codes 12 and 34 and names A and B.
		Pattern patternc = Pattern.compile("[^\\d]+");
		Matcher matcherc = patternc.matcher(html);
		List name = new ArrayList();
		List code = new ArrayList();
		while(matcherc.find()){
			name.add(matcherc.group(0));
		}
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(html);
		while(matcher.find()){
			code.add(matcher.group(0));
		}
		for(int i = 0 ; i < name.size();i++){
			System.out.println(i);
			System.out.println("hashtable.put(\""+code.get(i)+"\", \""+name.get(i)+"\");");
		}
		httpclient.clear();
	}
}
