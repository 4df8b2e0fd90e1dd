/*
 * Holds one DOM document and offers path-based reading, writing, deleting and serializing on it.
 * The constructor creates a parser that answers external entities with empty input, and a new
 * document with a named root. The build methods replace that document with one parsed from an
 * app-private file, a raw resource or a string, then strip whitespace-only text nodes. Paths are
 * slash-separated element names that parsePath splits; getTargetNode resolves them by lookup only,
 * while getTargetNodeAutoGenerate also creates missing elements, and the text, CDATA, add and
 * delete methods act on the node these return. toString and toMultiLineString serialize the tree
 * through two recursive writers, and writeXmlFile stores the multi-line form so
 * buildTreeFromXmlFile can read it back.
 */
package com.lanretix.android.emailprov.dmc;

import android.content.Context;
import android.content.res.Resources;

import com.lanretix.android.emailprov.common.CustomLog;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class TreeBase{
	/**
	 * Simple name of the runtime class, used as the tag on every log line this class writes.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();
	private static final boolean DISPLAY_TREE_FALG = true;
	/**
	 * Parser created once in the constructor and reused by all three build methods, which return
	 * false while it is null.
	 */
	DocumentBuilder mDocumentBuilder = null;
	/**
	 * The tree every operation works on. The constructor sets it to a new document with one root
	 * element, and each successful build replaces it, so the constructor's root name no longer
	 * applies after a build. A failed parse leaves the previous document in place.
	 */
	Document mDocument = null;

	/**
	 * Written at the start of both serialized forms; toMultiLineString follows it with a newline,
	 * toString does not.
	 */
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
	private static final String CHARSET_UTF_8 = "UTF-8";

	/**
	 * ノードを別のドキュメントのノード配下へ再帰的に複製する。
	 * @param node ノード
	 * @param doc 追加先のドキュメント
	 * @param appendParentNode 追加先のノード
	 */
	private void copyNodesOtherDocument(Node node, Document doc, Node appendParentNode){
		// Only element, text and CDATA nodes are copied; comments and processing instructions are
		// dropped. Attribute values are copied as they are; the serializer escapes them once.
		if(isElementNode(node)) {
			// The copy must be created by the destination document, because the DOM will not
			// append a node owned by another document. The returned copy becomes the parent for
			// this element's attributes and children.
			Node chileNode = appendParentNode.appendChild(
					doc.createElement(node.getNodeName()));

			NamedNodeMap attrs = node.getAttributes();
			if(attrs != null) {
				for(int i = 0; i < attrs.getLength(); i++) {
					String name = attrs.item(i).getNodeName();
					String value = attrs.item(i).getNodeValue();
					((Element)chileNode).setAttribute(name, value);
				}
			}

			// Children are copied in document order by recursion, each under the new copy. For <a
			// x="1"><b>t</b></a>, the result is a new a with x="1" holding a new b that holds the
			// text t.
			if(node.hasChildNodes()){
				NodeList nodeList = node.getChildNodes();

				for(int i = 0; i < nodeList.getLength(); i++) {
					copyNodesOtherDocument(nodeList.item(i), doc, chileNode);
				}
			}
		}
		else if(isTextNode(node)) {
			// The text value is copied unchanged; escaping happens only when the tree is
			// serialized.
			Node chileNode = appendParentNode.appendChild(
					doc.createTextNode(node.getNodeValue()));
		}
		else if(isCdataSectionNode(node)){
			// CDATA keeps its own node type, so the serializers write it back inside a CDATA
			// wrapper instead of escaping it.
			Node chileNode = appendParentNode.appendChild(
					doc.createCDATASection(node.getNodeValue()));
		}
		else {
			// Do nothing.
		}
	}

	/**
	 * 文字列をXMLのエンティティ参照に変換する。
	 * TODO &<>'"以外のXMLエンティティ参照とキャラクタ参照に未対応
	 * @param text 変換する文字列
	 * @return 変換後の文字列
	 */
	private String convertEntitiy(String text)
	{
		// &を最初に変更しないと&複数回変換してしまう
		text = text.replaceAll("&", "&amp;");
		// & was already replaced, so each & produced here stays single. For example, "<&" becomes
		// "&lt;&amp;".
		text = text.replaceAll("<", "&lt;");
		// replaceAll takes a regular expression, but each of these five patterns is a single
		// character with no special regex meaning, so every occurrence is replaced literally.
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("'", "&apos;");
		// Double quotes must be escaped because outputAttributes wraps each value in double
		// quotes; a"b becomes a&quot;b.
		text = text.replaceAll("\"", "&quot;");

		return text;
	}

	/**
	 * 配下のノードを再帰的に削除する。
	 * @param node 処理対象ノード
	 */
	private void eraseChildNode(Node node) {
		// Empties the subtree depth first. A child that still has children is emptied by recursion
		// and left in place; the next pass of this loop then finds it childless and removes it.
		// For a > b > c, the first pass removes c from b and the second removes b.
		while(node.hasChildNodes()) {
			Node current = node.getFirstChild();
			if(current.hasChildNodes()) {
				eraseChildNode(current);
			}
			else {
				node.removeChild(current);
			}
		}
	}

		/**
		 * 対象のノードを再帰的に処理する。
		 * @param node 処理対象ノード
		 * @return 処理結果
		 */
		private boolean eraseEmptyStringTextNode(Node node) {
			// 引数ガード
			if(node == mDocument) {
				// The Document itself is refused, so the build methods pass the root element from
				// getRootNode. This is the only case that returns false.
				CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode error : Don't pass Document");
				return false;
			}

			// Example: for <a>, newline, spaces, <b> x </b>, newline, </a>, both whitespace-only
			// nodes under a are removed. " x " is kept, because only text that trims to nothing is
			// dropped.
			NodeList nodeList = node.getChildNodes();

			// Only TEXT_NODE children are checked. CDATA sections and comments stay even when
			// blank.
			for(int i = 0; i < nodeList.getLength(); i++) {
				// 文字列型ノードの場合
				if(isTextNode(nodeList.item(i))) {
					// 文字列の長さ０の場合
					if(nodeList.item(i).getNodeValue().trim().length() == 0) {
						node.removeChild(nodeList.item(i));
						// 削除により後続のノードが詰められるため、同じ位置を再度処理する
						i--;
					}
				}
				// 要素ノードの場合
				else if(isElementNode(nodeList.item(i))) {
					eraseEmptyStringTextNode(nodeList.item(i));
				}
				// その他の場合は対象外とするのでなにもしない
			}

			return true;
		}

	/**
	 * 対象ノード配下の最初のCDATASectionノードを取得する。
	 * @param targetNode 対象のノード
	 * @return CDATASectionノード
	 */
	private Node getFirstCdataSectionNode(Node targetNode){
		CustomLog.VerLog(CLASSNAME, "getFirstCdataSectionNode Start target = %s", targetNode);
		Node child = null;
		// Only direct children are searched, and the first CDATA section in document order wins;
		// one nested inside a child element is not found.
		NodeList childNodeList = targetNode.getChildNodes();

		for(int i = 0; i < childNodeList.getLength(); i++){
			if(isCdataSectionNode(childNodeList.item(i))){
				child = childNodeList.item(i);
				break;
			}
		}

		if(child == null) {
			CustomLog.VerLog(CLASSNAME, "getFirstCdataSectionNode error : CDATA Section node is not included");
		}
		else {
			CustomLog.VerLog(CLASSNAME, "getFirstCdataSectionNode End return %s", child);
		}

		// Null when no direct child is a CDATA section.
		return child;
	}

	/**
	 * ノードの値から改行・タブを除いた表示用の文字列を取得する。
	 * @param node ノード
	 * @return 出力用の文字列
	 */
	private String getNodeValueForDisplay(Node node) {
		String nodeValue = null;
		if(node != null) {
			// Elements and documents have a null node value in the DOM, so for them the result
			// stays null.
			nodeValue = node.getNodeValue();
			if(nodeValue != null) {
				// CR, LF and tab are removed everywhere in the value, not only at the ends, before
				// trimming; "a\n\tb " becomes "ab".
				nodeValue = nodeValue.replace("\r", "");
				nodeValue = nodeValue.replace("\n", "");
				nodeValue = nodeValue.replace("\t", "");
				nodeValue = nodeValue.trim();
			}
		}

		return nodeValue;
	}

	/**
	 * ノードの属性をバッファに出力する。
	 * @param currentNode ノード
	 * @param buffer 追加先
	 */
	private void outputAttributes(Node currentNode, StringBuffer buffer) {
			// Each attribute is written as a space, its name, then its escaped value in double
			// quotes; an attribute x holding a"b becomes x="a&quot;b" after the space.
			NamedNodeMap attrs = currentNode.getAttributes();
			if(attrs != null && attrs.getLength() > 0) {
				for(int i = 0; i < attrs.getLength(); i++) {
					buffer.append(" ");
					String name = attrs.item(i).getNodeName();
					String value = convertEntitiy(attrs.item(i).getNodeValue());
					buffer.append(name);
					buffer.append("=\"");
					buffer.append(value);
					buffer.append("\"");
				}
			}
	}

	/**
	 * ノードリストをインデント付きの複数行XML文字列として出力する。
	 * @param nodeList ノードリスト
	 * @param buffer 作成中のXML文字列格納用のバッファ
	 * @param recursiveDepth 再帰の深さ
	 */
	private void outputXmlMultiLine(NodeList nodeList, StringBuffer buffer, int recursiveDepth) {

		// Each node is written at recursiveDepth levels of four-space indent and ends with a
		// newline. Example: a root r holding <a>t</a> and an empty b gives four lines: <r>, then
		// <a>t</a> and <b/> each indented four spaces, then </r>.
		for (int nodePointer = 0; nodePointer < nodeList.getLength(); nodePointer++) {
			String name  = nodeList.item(nodePointer).getNodeName();
			String value = nodeList.item(nodePointer).getNodeValue();
			String tmp   = "";

			if(isElementNode(nodeList.item(nodePointer))) {
				for (int depth = 0; depth < recursiveDepth; depth++) {
					buffer.append("    ");
				}

				// Counts every child node, comments included, so an element whose only child is a
				// comment is not self-closing. It is written as <a>, a newline, and </a>, because
				// the recursive call skips the comment.
				int length = nodeList.item(nodePointer).getChildNodes().getLength();
				buffer.append("<");
				buffer.append(name);
				// A childless element is written self-closing, with its attributes, e.g. <a
				// x="1"/>. One whose content starts with text is written on one line in the
				// single-line form, so that the text reads back unchanged. Any other gets its start
				// tag, then its children at depth+1, then an end tag at this depth's indent.
				if(length == 0) {
					outputAttributes(nodeList.item(nodePointer), buffer);
					tmp = "/>";
					buffer.append(tmp);
				}
				else {
					outputAttributes(nodeList.item(nodePointer), buffer);
					tmp = ">";
					buffer.append(tmp);
					// 子要素処理
					NodeList childNodeList = nodeList.item(nodePointer).getChildNodes();
					// Only the first child decides. For <a>t<b/></a>, the whole child list goes to
					// the single-line writer, giving <a>t<b/></a> with no inner line breaks.
					if (isTextNode(childNodeList.item(0))) {
						outputXmlSingleLine(childNodeList, buffer);
					} else {
						buffer.append("\n");
						// 再帰呼び出し
						outputXmlMultiLine(childNodeList, buffer, (recursiveDepth + 1));
						// The end tag is indented at this level on a fresh line, because the
						// recursive call already ended its last node with a newline.
						for (int depth = 0; depth < recursiveDepth; depth++) {
							buffer.append("    ");
						}
					}
					buffer.append("</");
					buffer.append(name);
					buffer.append(">");
				}
			}
			else if(isTextNode(nodeList.item(nodePointer))) {
				for (int depth = 0; depth < recursiveDepth; depth++) {
					buffer.append("    ");
				}
				// Adjacent text nodes are joined into one escaped line. The pointer moves past
				// each consumed node, so the outer loop resumes after the run. The look-ahead is
				// bounded by the length test, and isTextNode also returns false for null.
				while(isTextNode(nodeList.item(nodePointer))) {
					buffer.append(convertEntitiy(nodeList.item(nodePointer).getNodeValue()));
					if(nodeList.getLength() > (nodePointer + 1) && isTextNode(nodeList.item(nodePointer + 1))) {
						nodePointer++;
					}
					else {
						break;
					}
				}
			}
			else if(isCdataSectionNode(nodeList.item(nodePointer))){
				for (int depth = 0; depth < recursiveDepth; depth++) {
					buffer.append("    ");
				}
				tmp = "<![CDATA[";
				buffer.append(tmp);
				// CDATA content is written without escaping, since markup characters are literal
				// inside a CDATA section.
				buffer.append(value);
				tmp = "]]>";
				buffer.append(tmp);
			}
			else {
				// 対象外のノードは改行も出力しない
				continue;
			}
			// Reached only from the element, text and CDATA branches; other node types skip it
			// through continue.
			buffer.append("\n");
		}

	}

	/**
	 * ノードリストを単一行のXML文字列として出力する。
	 * @param nodeList ノードリスト
	 * @param buffer 作成中のXML文字列格納用のバッファ
	 */
	private void outputXmlSingleLine(NodeList nodeList, StringBuffer buffer) {
		// Handles nodes as the multi-line writer does but adds no indentation or newlines, so the
		// only whitespace written is whitespace held in the nodes.
		for (int nodePointer = 0; nodePointer < nodeList.getLength(); nodePointer++) {
			String name  = nodeList.item(nodePointer).getNodeName();
			String value = nodeList.item(nodePointer).getNodeValue();
			String tmp   = "";
			if(isElementNode(nodeList.item(nodePointer))) {
				int length = nodeList.item(nodePointer).getChildNodes().getLength();
				buffer.append("<");
				buffer.append(name);
				if(length == 0) {
					outputAttributes(nodeList.item(nodePointer), buffer);
					tmp = "/>";
					buffer.append(tmp);
				}
				else {
					outputAttributes(nodeList.item(nodePointer), buffer);
					tmp = ">";
					buffer.append(tmp);
					// 子要素処理
					{
						NodeList childNodeList = nodeList.item(nodePointer).getChildNodes();
						if (childNodeList.getLength() != 0) {
							// 再帰呼び出し
							outputXmlSingleLine(childNodeList, buffer);
						}
					}
					// The end tag follows the recursive output, so <a><b>x</b></a> comes out
					// unchanged on one line.
					tmp = "</"+ name +">";
					buffer.append(tmp);
				}
			}
			else if(isTextNode(nodeList.item(nodePointer))) {
				// Runs of adjacent text nodes are merged exactly as in the multi-line writer.
				while(isTextNode(nodeList.item(nodePointer))) {
					buffer.append(convertEntitiy(nodeList.item(nodePointer).getNodeValue()));
					if(nodeList.getLength() > (nodePointer + 1) && isTextNode(nodeList.item(nodePointer + 1))) {
						nodePointer++;
					}
					else {
						break;
					}
				}
			}
			else if(isCdataSectionNode(nodeList.item(nodePointer))){
				// CDATA content goes out unescaped inside its wrapper.
				tmp = "<![CDATA[";
				buffer.append(tmp);
				buffer.append(value);
				tmp = "]]>";
				buffer.append(tmp);
			}
			else {
				// Do nothing.
			}
		}
	}

	/**
	 * ノードリストの内容を再帰的にログへ出力する。
	 * @param nodeList ノードリスト
	 * @param recursiveDepth 再帰の深さ
	 */
	private void recursiveDisplayTreeToLog(NodeList nodeList, int recursiveDepth){
		// null対策。正式なインターフェースでこの状態にならない
		if (nodeList == null) {
			CustomLog.DbgLog(CLASSNAME, "recursiveDisplayTreeToLog : nodeList is null");

			return;
		}

		// Each element with children produces two log lines: its start tag before the recursion
		// and its end tag after. A childless element, a text run or a CDATA section produces one.
		// Indent is two spaces per depth.
		for(int i = 0; i < nodeList.getLength(); i++){
			String name  = nodeList.item(i).getNodeName();
			// For elements and text this value is overwritten below; it is used unchanged only as
			// the content of a CDATA section.
			String value = getNodeValueForDisplay(nodeList.item(i));
			String tmp   = "";
			StringBuffer buffer = new StringBuffer();

			if(isElementNode(nodeList.item(i))) {
				// ヒエラルキーのカウント
				for(int j = 0; j < recursiveDepth; j++) {
					buffer.append("  ");
				}

				NodeList childNodeList = nodeList.item(i).getChildNodes();
				int length = childNodeList.getLength();
				buffer.append("<");
				buffer.append(name);
				// A childless element is logged as <name/> without its attributes; attributes
				// appear only on the start tags of elements that have children.
				if(length == 0) {
					tmp = "/>";
					buffer.append(tmp);
					value = buffer.toString();
				}
				else {
					outputAttributes(nodeList.item(i), buffer);
					tmp = ">";
					buffer.append(tmp);
					value = buffer.toString();
					// The start tag is logged here, before recursing, so the children's lines
					// appear between it and the end tag.
					CustomLog.VerLog(CLASSNAME, value);
					// 子要素処理
					if (childNodeList.getLength() != 0) {
						// 再帰呼び出し
						recursiveDisplayTreeToLog(childNodeList, (recursiveDepth + 1));
					}
					buffer = new StringBuffer();
					for(int j = 0; j < recursiveDepth; j++) {
						buffer.append("  ");
					}
					buffer.append("</");
					buffer.append(name);
					buffer.append(">");
					// value now holds the end tag, which the shared log call at the bottom of the
					// loop writes.
					value = buffer.toString();
					buffer = new StringBuffer();
				}
			}
			else if(isTextNode(nodeList.item(i))) {
				// ヒエラルキーのカウント
				for(int j = 0; j < recursiveDepth; j++) {
					buffer.append("  ");
				}
				// Adjacent text nodes are merged into one escaped log line, moving i past each
				// consumed node.
				while(isTextNode(nodeList.item(i))) {
					buffer.append(convertEntitiy(nodeList.item(i).getNodeValue()));
					if(nodeList.getLength() > (i + 1) && isTextNode(nodeList.item(i + 1))) {
						i++;
					}
					else {
						break;
					}
				}
				value = buffer.toString();
			}
			else if(isCdataSectionNode(nodeList.item(i))){
				// ヒエラルキーのカウント
				for(int j = 0; j < recursiveDepth; j++) {
					buffer.append("  ");
				}
				buffer.append("<![CDATA[");
				// The CDATA content here is the display form from getNodeValueForDisplay, with
				// line breaks and tabs removed and trimmed, so the log does not show it verbatim.
				buffer.append(value);
				buffer.append("]]>");
				value = buffer.toString();
			}

			else {
				// Do nothing.
				continue;
			}

			CustomLog.VerLog(CLASSNAME, value);

		}
	}

	/**
	 * rootNodeName must be non-null, non-empty and a valid XML element name. Null or empty gives
	 * IllegalArgumentException. A parser setup or naming failure gives InstantiationException.
	 */
	TreeBase(String rootNodeName) throws InstantiationException {

		CustomLog.VerLog(CLASSNAME, "Constructor Start rootNodeName = %s", rootNodeName);

		// 引数のガード
		if(rootNodeName == null) {
			IllegalArgumentException e;
			e = new IllegalArgumentException("rootNode is null.");
			CustomLog.WngLog(CLASSNAME, "Constructor error : %s", e.getLocalizedMessage());
			throw e;
		}
		if(rootNodeName.length() == 0) {
			IllegalArgumentException e;
			e = new IllegalArgumentException("rootNode is empty string.");
			CustomLog.WngLog(CLASSNAME, "Constructor error : %s", e.getLocalizedMessage());
			throw e;
		}

		// DocumentBuilderの生成
		DocumentBuilderFactory dbFactory;
		try {
			// Each setup step wraps its own failure type in an InstantiationException carrying the
			// cause's message, so callers handle one checked exception for all of them.
			dbFactory = DocumentBuilderFactory.newInstance();
		} catch (FactoryConfigurationError e) {
			InstantiationException e1;
			e1 = new InstantiationException(e.getLocalizedMessage());
			CustomLog.WngLog(CLASSNAME, "Constructor error : %s", e.getLocalizedMessage());
			throw e1;
		}

		try {
			mDocumentBuilder = dbFactory.newDocumentBuilder();
			// 外部エンティティは読み込まない
			mDocumentBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			mDocument = mDocumentBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			InstantiationException e1;
			e1 = new InstantiationException(e.getLocalizedMessage());
			CustomLog.WngLog(CLASSNAME, "Constructor error : %s", e.getLocalizedMessage());
			throw e1;
		}

		Element rootElement;
		try {
			// createElement throws a DOMException for a name that is not a valid XML name, for
			// example one containing a space.
			rootElement = mDocument.createElement(rootNodeName);
		} catch(DOMException e) {
			InstantiationException e1;
			e1 = new InstantiationException(e.getLocalizedMessage());
			CustomLog.WngLog(CLASSNAME, "Constructor error : %s", e.getLocalizedMessage());
			throw e1;
		}

		try {
			// The new document has no children yet, so this single root element is its only
			// element child.
			mDocument.appendChild(rootElement);
		} catch(DOMException e) {
			InstantiationException e1;
			e1 = new InstantiationException(e.getLocalizedMessage());
			CustomLog.WngLog(CLASSNAME, "Constructor error : %s", e.getLocalizedMessage());
			throw e1;
		}

		CustomLog.VerLog(CLASSNAME, "Constructor End");

		return;
	}

	/**
	 * 対象のノードに指定されたパスのノードを追加する。
	 * @param path 追加するノードのパス
	 * @return ノード 該当ノードの追加に成功した場合は対象のノードを、そうでない場合はnull
	 */
	Node addEmptyNode(String path) {
		CustomLog.VerLog(CLASSNAME, "addEmptyNode Start path = %s", path);

		// Starting at the document means the first path segment must match the root's name, as in
		// "root/a/b" for a root named root. Any other first segment fails, because appending a
		// second element to the document throws and is reported as null.
		Node node = addEmptyNode(mDocument, path);

		CustomLog.VerLog(CLASSNAME, "addEmptyNode End");

		return node;
	}

	/**
	 * baseNodeに指定されたパスのノードを追加する。
	 * @param baseNode 追加先のノード
	 * @param path 追加するノードのパス
	 * @return 該当ノードの追加に成功した場合は対象のノードを、そうでない場合はnull
	 */
	Node addEmptyNode(Node baseNode, String path) {
		Node node = null;
		CustomLog.VerLog(CLASSNAME, "addEmptyNode Start path = %s", path);

		// 前提条件不成立の場合はイリーガルステート
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "addEmptyNode error : Document not Created");
		}
		// 引数baseNodeチェック
		else if(baseNode == null) {
			CustomLog.DbgLog(CLASSNAME, "addEmptyNode error : baseNode is null");
		}
		// 引数pathチェック
		else if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "addEmptyNode error : path is null");
		}
		// 本処理
		else {
			// ノードの生成。子ノードが無いことをチェック
			node = getTargetNodeAutoGenerate(baseNode, path);
			if(node == null) {
				return null;
			}
			// Newly created nodes are always empty. An existing node with any child, text
			// included, is refused with null, while an existing childless node is returned as it
			// is.
			if(node.getChildNodes().getLength() != 0) {
				CustomLog.DbgLog(CLASSNAME, "addEmptyNode error : already exists child Node");
				return null;
			}

			CustomLog.VerLog(CLASSNAME, "addEmptyNode End return true");
		}

		return node;
	}

	/**
	 * 対象のノードにテキストを追加する。
	 * @param path ノードのパス
	 * @param text 追加するテキスト
	 * @return 追加に成功した場合はtrue、そうでない場合はfalse
	 */
	boolean addText(String path, String text) {
		boolean result;
		CustomLog.VerLog(CLASSNAME, "addText Start path = %s, text = %s", path, text);

		// Resolved from the document, so the first segment must be the root's name, and missing
		// elements below it are created.
		result = addText(mDocument, path, text);

		CustomLog.VerLog(CLASSNAME, "addText End return %b", result);

		return result;
	}

	/**
	 * 対象のノードにテキストを追加する。
	 * @param targetNode 追加先のノード
	 * @param text 追加するテキスト
	 * @return 追加に成功した場合はtrue、そうでない場合はfalse
	 */
	boolean addText(Node targetNode, String text) {
		CustomLog.VerLog(CLASSNAME, "addText Start node, text = %s", text);

		// 前提条件不成立の場合はイリーガルステート
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : Document not Created");
		}
		// 引数targetNodeチェック
		else if(targetNode == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : node is null");
		}
		// 引数textチェック
		else if(text == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : text is null");
		}
		else {
			// Only the first direct text child is replaced; later text nodes and CDATA sections
			// stay. With no text child, the text is appended after any existing children, so
			// <a><b/></a> becomes <a><b/>t</a>.
			Node child = getFirstTextNode(targetNode);
			if(child == null) {
				// The new text node is owned by mDocument, so targetNode must belong to mDocument;
				// the DOM refuses to append a node from another document.
				targetNode.appendChild(mDocument.createTextNode(text));
			}
			else {
				targetNode.replaceChild(mDocument.createTextNode(text), child);
			}
			CustomLog.VerLog(CLASSNAME, "addText End return true");

			return true;
		}

		return false;
	}

	/**
	 * 対象のノードにテキストを追加する。
	 * @param startNode 追加先のノード
	 * @param path ノードのパス
	 * @param text 追加するテキスト
	 * @return 追加に成功した場合はtrue、そうでない場合はfalse
	 */
	boolean addText(Node startNode, String path, String text) {
		CustomLog.VerLog(CLASSNAME, "addText Start path = %s, text = %s", path, text);

		// 前提条件不成立の場合はイリーガルステート
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : Document not Created.");
		}
		// 引数baseNodeチェック
		else if(startNode == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : baseNode is null.");
		}
		// 引数pathチェック
		else if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : path is null.");
		}
		// 引数textチェック
		else if(text == null) {
			CustomLog.DbgLog(CLASSNAME, "addText error : text is null.");
		}
		// 本処理
		else {
			// Unlike replaceText, a missing path is created here, so setting text at "a/b" where b
			// does not exist creates b first.
			Node node = getTargetNodeAutoGenerate(startNode, path);
			if(node != null) {
				boolean result = addText(node, text);
				CustomLog.VerLog(CLASSNAME, "addText End return %b", result);

				return result;
			}
			else {
				CustomLog.DbgLog(CLASSNAME, "addText error : getTargetNodeAutoGenerate failed.");
			}
		}

		return false;
	}

	/**
	 * 対象のノードに空ノードを追加する。
	 * @param targetNode 追加先のノード
	 * @param name ノード名
	 * @return 空ノード
	 */
	Node appendEmptyNode(Node targetNode, String name) {
		Node emptyNode;
		Document doc;

		CustomLog.VerLog(CLASSNAME, "appendEmptyNode Start name = %s", name);

		// 前提条件不成立の場合はイリーガルステート
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "appendEmptyNode error : Document not Created");

			return null;
		}
		// targetNodeのチェック
		else if(targetNode == null) {
			CustomLog.DbgLog(CLASSNAME, "appendEmptyNode error : base is null");

			return null;
		}
		// 引数nameのチェック
		else if(name == null) {
			CustomLog.DbgLog(CLASSNAME, "appendEmptyNode error : name is null");

			return null;
		}

		// Documentの取得
		doc = targetNode.getOwnerDocument();

		// targetNodeがDocumentの場合NG
		if(targetNode.getNodeType() == Node.DOCUMENT_NODE) {
			CustomLog.DbgLog(CLASSNAME, "appendEmptyNode error : base is Document");

			return null;
		}

		try {
			// An invalid element name raises a DOMException, reported as null.
			emptyNode = (Element)doc.createElement(name);
		} catch (DOMException e) {
			CustomLog.WngLog(CLASSNAME, "appendEmptyNode error : illegal node name");

			return null;
		}
		// Each call appends a new element even when a sibling of the same name exists, so two
		// calls with "x" give two x elements; addEmptyNode reuses the first match instead.
		targetNode.appendChild(emptyNode);

		CustomLog.VerLog(CLASSNAME, "appendEmptyNode End");

		return emptyNode;
	}

	/**
	 * 内部XMLからDOMツリーを構築する。
	 * @param c Context
	 * @param xmlFileName XMLファイル名
	 * @return 構築結果
	 */
	boolean buildTreeFromXmlFile(Context c, String xmlFileName) {
		CustomLog.VerLog(CLASSNAME, "buildTreeFromXmlFile Start context, xmlFileName = %s", xmlFileName);

		InputStream inputStream;

		if(mDocumentBuilder == null) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlFile error : DocumentBuilder not created");

			return false;
		}
		if(xmlFileName == null) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlFile error : xmlString is null");

			return false;
		}

		try {
			// openFileInput reads from the app's private file directory, where writeXmlFile stores
			// its output.
			inputStream = c.openFileInput(xmlFileName);
		} catch (FileNotFoundException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlFile error : %s", e.getLocalizedMessage());
			return false;
		}
		try {
			// mDocument changes only when parsing succeeds; on an exception the previous tree
			// stays in place.
			mDocument = mDocumentBuilder.parse(inputStream);
		} catch (SAXException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlFile error : %s", e.getLocalizedMessage());
			return false;
		} catch (IOException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlFile error : %s", e.getLocalizedMessage());
			return false;
		} finally {
			try {
				// The finally block closes the stream both after a successful parse and after a
				// failure.
				inputStream.close();
			} catch (IOException e) {
				CustomLog.DbgLog(CLASSNAME, "inputstream close failed.");
			}
		}

		// 文字列型ノードの長さが０のものは削除
		CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode Start");
		// Removing whitespace-only text nodes drops the indentation and line breaks that
		// toMultiLineString writes between elements, so a file from writeXmlFile reads back to the
		// same tree shape.
		if(eraseEmptyStringTextNode(getRootNode()) == false) {
			CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode failed.");
			CustomLog.DbgLog(CLASSNAME,"buildTreeFromXmlFile End : return false");
			return false;
		}
		else {
			CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode End");
		}

		CustomLog.VerLog(CLASSNAME, "buildTreeFromXmlFile End : return true");
		return true;
	}

	/**
	 * 内部XMLからDOMツリーを構築する。
	 * @param c Context
	 * @param id 内部XMLリソースID
	 * @return 構築結果
	 */
	boolean buildTreeFromXmlResource(Context c, int id) {

		CustomLog.VerLog(CLASSNAME, "buildTreeFromXmlResource Start context, id = %d", id);

		InputStream inputStream;

		if (mDocumentBuilder == null) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlResource error : DocumentBuilder not created");
			return false;
		}

		try {
			// The resource's bytes are handed straight to the parser; an unknown id raises
			// Resources.NotFoundException, reported as false.
			inputStream = c.getResources().openRawResource(id);
		} catch (Resources.NotFoundException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlResource error : %s", e.getLocalizedMessage());
			return false;
		}

		try {
			// As with the file build, mDocument changes only when parsing succeeds, and the stream
			// is closed in the finally block.
			mDocument = mDocumentBuilder.parse(inputStream);
		} catch (SAXException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlResource error : %s", e.getLocalizedMessage());
			return false;
		} catch (IOException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlResource error : %s", e.getLocalizedMessage());
			return false;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				CustomLog.DbgLog(CLASSNAME, "inputstream close failed.");
			}
		}

		// 文字列型ノードの長さが０のものは削除
		CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode Start");
		// Whitespace-only text nodes are removed here too, so indented and compact versions of the
		// same XML give the same tree.
		if(eraseEmptyStringTextNode(getRootNode()) == false) {
			CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode failed.");
			CustomLog.DbgLog(CLASSNAME,"buildTreeFromXmlResource End : return false");
			return false;
		}
		else {
			CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode End");
		}

		CustomLog.VerLog(CLASSNAME, "buildTreeFromXmlResource End : return true");

		return true;
	}

	/**
	 * XML文字列からDOMツリーを構築する。
	 * @param xmlString XML文字列
	 * @return 構築結果
	 */
	boolean buildTreeFromXmlString(String xmlString) {
		CustomLog.VerLog(CLASSNAME, "buildTreeFromXmlString Start xmlString = %s", xmlString);

		ByteArrayInputStream byteArrayInputStream;

		if(mDocumentBuilder == null) {

			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlString error : DocumentBuilder not created");

			return false;
		}
		if(xmlString == null) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlString error : xmlString is null");
			return false;
		}

		try {
			// The string is encoded as UTF-8 bytes for the parser; Java requires every platform to
			// support UTF-8.
			byteArrayInputStream = new ByteArrayInputStream(xmlString.getBytes(CHARSET_UTF_8));
			mDocument = mDocumentBuilder.parse(byteArrayInputStream);
		} catch (UnsupportedEncodingException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlString error : %s", e.getLocalizedMessage());
			return false;
		} catch (SAXException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlString error : %s", e.getLocalizedMessage());
			return false;
		} catch (IOException e) {
			CustomLog.WngLog(CLASSNAME, "buildTreeFromXmlString error : %s", e.getLocalizedMessage());
			return false;
		}

		// 文字列型ノードの長さが０のものは削除
		CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode Start");
		// After stripping, "<a> <b/> </a>" and "<a><b/></a>" give the same tree.
		if(eraseEmptyStringTextNode(getRootNode()) == false) {
			CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode failed.");
			CustomLog.DbgLog(CLASSNAME,"buildTreeFromXmlString End : return false");
			return false;
		}
		else {
			CustomLog.DbgLog(CLASSNAME,"eraseEmptyStringTextNode End");
		}

		CustomLog.VerLog(CLASSNAME, "buildTreeFromXmlString End : return true");

		return true;
	}


	/**
	 * フラグメントのノードを対象ツリーのノードに追加する。
	 * @param srcNode フラグメントのノード
	 * @param targetNode 親ノード
	 * @return 追加の結果
	 */
	boolean copyNodesOtherDocument(Node srcNode, Node targetNode) {

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "copyNodesOtherDocument error : Document not Created");
			return false;
		}
		if(srcNode == null) {
			CustomLog.DbgLog(CLASSNAME, "copyNodesOtherDocument error : source is null.");
			return false;
		}

		if(targetNode == null) {
			CustomLog.DbgLog(CLASSNAME, "copyNodesOtherDocument error : destination is null.");
			return false;
		}

		// New nodes are created by targetNode's document, so the source may belong to any document
		// and is not changed by the copy.
		Document doc = targetNode.getOwnerDocument();
		// srcNode itself is copied along with its subtree. The result is true even when srcNode is
		// a type that copies nothing, such as a comment.
		copyNodesOtherDocument(srcNode, doc, targetNode);

		return true;

	}

	/**
	 * mDocumentからパスで指定されたノードを削除する。
	 * @param path 削除するノードのパス
	 */
	void deleteNode(String path) {
		CustomLog.VerLog(CLASSNAME, "deleteNode Start mDocument, path = %s", path);
		// Resolved from the document, so the first segment must be the root's name; a path that
		// matches nothing leaves the tree unchanged.
		deleteNode(mDocument, path);
		CustomLog.VerLog(CLASSNAME, "deleteNode End");
	}

	/**
	 * 対象のノードを削除する。
	 * @param node 削除するノード
	 */
	void deleteNode(Node node) {
		CustomLog.VerLog(CLASSNAME, "deleteNode Start");
		Node parent;

		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "deleteNode error : Document not Created");
			return;
		}

		if(node == null) {
			CustomLog.DbgLog(CLASSNAME, "deleteNode error : node is null");
			return;
		}

		CustomLog.VerLog(CLASSNAME, "deleteNode Start Node = %s", node.getNodeName());

		CustomLog.VerLog(CLASSNAME, "eraseChildNode Start current = %s", node.getNodeName());

		// Empties the whole subtree before the node itself is detached.
		eraseChildNode(node);

		CustomLog.VerLog(CLASSNAME, "eraseChildNode End");

		parent = node.getParentNode();
		// When node is the root, its parent is the document and it is not detached. Deleting the
		// root therefore leaves an empty root element, and the document keeps its single element
		// child.
		if(mDocument != parent) {
			parent.removeChild(node);
		}

		CustomLog.VerLog(CLASSNAME, "deleteNode End");
	}

	/**
	 * 対象のノードを削除する。
	 * @param baseNode 開始ノード
	 * @param path 削除するノードのパス
	 */
	void deleteNode(Node baseNode, String path) {
		CustomLog.VerLog(CLASSNAME, "deleteNode Start base, path = %s", path);
		Node target;

		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "deleteNode error : Document not Created");
			return;
		}
		if(baseNode == null) {
			CustomLog.DbgLog(CLASSNAME, "deleteNode error : baseNode is null");
			return;
		}
		if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "deleteNode error : path is null");
			return;
		}

		// Lookup only: a missing path creates nothing and deletes nothing.
		target = getTargetNode(baseNode, path);
		if(target == null) {
			return;
		}

		// ノードの削除
		deleteNode(target);

		CustomLog.VerLog(CLASSNAME, "deleteNode End");
	}

	void displayTree(){
		// Starts from the document's children at depth 0, so the root element is logged without
		// indent.
		recursiveDisplayTreeToLog(mDocument.getChildNodes(), 0);
	}

	/**
	 * mDocumentのCDATASectionの値を取得する。
	 * @param path CDATASectionのパス
	 * @return CDATASection
	 */
	String getCdataSection(String path) {
		CustomLog.VerLog(CLASSNAME, "getCdataSection Start path = %s", path);

		String cdataSection = null;

		// Resolved from the document, so the first segment must be the root's name.
		cdataSection = getCdataSection(mDocument, path);

		CustomLog.VerLog(CLASSNAME, "getCdataSection End return %s", cdataSection);

		return cdataSection;
	}

	/**
	 * 対象のノードのCDATASectionの値を取得する。
	 * @param targetNode ノード
	 * @return CDATASectionの値
	 */
	String getCdataSection(Node targetNode) {
		CustomLog.VerLog(CLASSNAME, "getCdataSection Start node");

		Node child;

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "getCdataSection error : Document not Created");
			return null;
		}

		if(targetNode == null) {
			CustomLog.DbgLog(CLASSNAME, "getCdataSection error : node is null");
			return null;
		}

		// CDATASectionノードを取得
		child = getFirstCdataSectionNode(targetNode);
		if(child != null) {
			String cdataSection;
			cdataSection = child.getNodeValue();
			CustomLog.VerLog(CLASSNAME, "getCdataSection End return %s", cdataSection);
			return cdataSection;
		}
		else {
			CustomLog.DbgLog(CLASSNAME, "getCdataSection error : not exist text node");
			return null;
		}

	}

	/**
	 * 対象のノードのCDATASectionの値を取得する。
	 * @param startNode 開始ノード
	 * @param path パス
	 * @return CDATASectionの値
	 */
	String getCdataSection(Node startNode, String path){
		CustomLog.VerLog(CLASSNAME, "getCdataSection Start path = %s", path);
		String cdataSection;
		Node node;

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "getCdataSection error : Document not Created");
			return null;
		}

		if(startNode == null) {
			CustomLog.DbgLog(CLASSNAME, "getCdataSection error : baseNode is null");
			return null;
		}

		if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "getCdataSection error : path is null");
			return null;
		}

		// Lookup only, without creating elements, so reading never changes the tree.
		node = getTargetNode(startNode, path);
		if(node == null) {
			return null;
		}
		cdataSection = getCdataSection(node);

		CustomLog.VerLog(CLASSNAME, "getCdataSection End return %s", cdataSection);

		return cdataSection;
	}

	/**
	 * 対象ノード配下の最初のテキストノードを取得する。
	 * @param node 対象ノード
	 * @return テキストノード
	 */
	Node getFirstTextNode(Node node) {
		Node child = null;
		// Only direct children of type TEXT_NODE are checked, so CDATA and text inside child
		// elements are skipped; for <a><b>x</b>y</a> the result is the y node.
		NodeList childNodeList = node.getChildNodes();

		for(int i = 0; i < childNodeList.getLength(); i++){
			if(isTextNode(childNodeList.item(i))){
				child = childNodeList.item(i);
				break;
			}
		}

		if(child != null) {
			return child;
		}
		else {
			CustomLog.VerLog(CLASSNAME, "getFirstTextNode error : text node is not included");
			return null;
		}
	}

	/**
	 * 対象のツリーのルートノードを取得する。
	 * @return ルートノード
	 */
	Node getRootNode() {

		CustomLog.VerLog(CLASSNAME, "getRootNode Start");

		Node rootNode = null;
		// The first element child of the document is taken as the root; other children such as
		// comments or a doctype are skipped.
		NodeList childNodeList = mDocument.getChildNodes();

		for(int i = 0; i < childNodeList.getLength(); i++){
			if(isElementNode(childNodeList.item(i))){
				rootNode = childNodeList.item(i);
				break;
			}
		}

		// Null when the document holds no element at all.
		if(rootNode == null) {
			CustomLog.DbgLog(CLASSNAME, "getRootNode error : not exist root node");
			return null;
		}
		else {
			CustomLog.VerLog(CLASSNAME, "getRootNode End : Return %s", rootNode.getNodeName());
			return rootNode;
		}
	}

	/**
	 * 開始ノードからパスに従ってノードを取得する。
	 * @param startNode 開始ノード
	 * @param path 対象のノードのパス
	 * @return ノード
	 */
	Node getTargetNode(Node startNode, String path) {
		String[] nodeList;
		Node target = startNode;


		// イリーガルステート
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNode error : Document not Created");
			return null;
		}
		// 引数チェック
		if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNode error : nodeUri is null");
			return null;
		}

		// nodeUriの分解
		nodeList = parsePath(path);
		if(nodeList == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNode error : parsePath failed");
			return null;
		}

		// 一階層ずつ処理
		for(int i = 0; i < nodeList.length; i++) {
			NodeList childNodeList = target.getChildNodes();
			boolean isExist = false;
			for(int j = 0; j < childNodeList.getLength(); j++){
				// エレメントノードであり、nodeNameが対象と一致する場合
				if(isElementNode(childNodeList.item(j)) &&
						childNodeList.item(j).getNodeName().equals(nodeList[i]))
				{
					target = childNodeList.item(j);
					isExist = true;
					break;
				}
			}

			// ないノードを指定された場合はnullを返す
			if(isExist == false) {
				return null;
			}
		}

		// If every segment matched, this is the last one matched; with zero segments it is the
		// start node itself.
		return target;
	}

	/**
	 * パスに従ってノードを取得し、存在しない要素ノードは作成して追加する。
	 * @param startNode 開始ノード
	 * @param path 追加するノードのパス
	 * @return 対象のノードを返す
	 */
	Node getTargetNodeAutoGenerate(Node startNode, String path) {

		CustomLog.VerLog(CLASSNAME, "getTargetNodeAutoGenerate Start nodeUri = %s", path);
		String[] nodeList;
		Node target = startNode;

		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNodeAutoGenerate error : Document not Created.");
			return null;
		}
		if(startNode == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNodeAutoGenerate error : startNode is null.");
			return null;
		}
		if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNodeAutoGenerate error : nodeUri is null.");
			return null;
		}

		// nodeUriの分解
		nodeList = parsePath(path);
		if(nodeList == null) {
			CustomLog.DbgLog(CLASSNAME, "getTargetNodeAutoGenerate error : parsePath failed.");
			return null;
		}

		// 一階層ずつ処理
		for(int i = 0; i < nodeList.length; i++) {
			NodeList childNodeList = target.getChildNodes();
			boolean isExist = false;
			for(int j = 0; j < childNodeList.getLength(); j++){
				// エレメントノードであり、nodeNameが対象と一致する場合
				if(isElementNode(childNodeList.item(j)) &&
						childNodeList.item(j).getNodeName().equals(nodeList[i]))
				{
					target = childNodeList.item(j);
					isExist = true;
					break;
				}
			}

			// ないノードを指定された場合は作成して追加する
			if(isExist == false) {
				if(target == target.getOwnerDocument()) {
					CustomLog.DbgLog(CLASSNAME, "getTargetNodeAutoGenerate error : " +
											"The child node of the route node : only by one. ");
					return null;
				}

				try {
					// When target is the document, which already holds its root, appendChild
					// throws a DOMException, so an unknown first segment ends here with null.
					target = target.appendChild(mDocument.createElement(nodeList[i]));
				} catch (Exception e) {
					CustomLog.WngLog(CLASSNAME, "getTargetNodeAutoGenerate error : illegal append Child");
					// Leaving the loop with a null target makes the method return null; elements
					// created at earlier levels stay in the tree.
					target = null;
					break;
				}
			}
		}

		// ノード生成失敗
		if(target == null) {
			return null;
		}
		CustomLog.VerLog(CLASSNAME, "getTargetNodeAutoGenerate End return %s", target.getNodeName());
		return target;
	}

	/**
	 * mDocumentからテキストを取得する。
	 * @param path テキストノードのパス
	 * @return テキスト
	 */
	String getText(String path) {
		CustomLog.VerLog(CLASSNAME, "getText Start path = %s", path);
		// Resolved from the document, so the first segment must be the root's name.
		String text = getText(mDocument, path);
		CustomLog.VerLog(CLASSNAME, "getText End %s", text);

		return text;
	}

	/**
	 * ノードからテキストを取得する。
	 * @param targetNode ノード
	 * @return テキスト
	 */
	String getText(Node targetNode) {
		CustomLog.VerLog(CLASSNAME, "getText Start");
		Node child;

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "getText error : Document not Created");
			return null;
		}

		if(targetNode == null) {
			CustomLog.DbgLog(CLASSNAME, "getText error : node is null");
			return null;
		}
		CustomLog.VerLog(CLASSNAME, "getText Start node = %s", targetNode.getNodeName());

		// TextNodeを取得
		child = getFirstTextNode(targetNode);
		if(child != null) {
			String text = child.getNodeValue();
			CustomLog.VerLog(CLASSNAME, "getText End %s", text);
			return text;
		}
		else {
			CustomLog.DbgLog(CLASSNAME, "getText error : not exist text node");
			return null;
		}
	}

	/**
	 * baseNodeからテキストを取得する。
	 * @param startNode ノード
	 * @param path パス
	 * @return テキスト
	 */
	String getText(Node startNode, String path){
		CustomLog.VerLog(CLASSNAME, "getText base, path = %s", path);
		String text;
		Node node;

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "getText error : Document not Created");
			return null;
		}

		if(startNode == null) {
			CustomLog.DbgLog(CLASSNAME, "getText error : baseNode is null");
			return null;
		}

		if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "getText error : path is null");
			return null;
		}

		// Lookup only: a missing path returns null and creates nothing.
		node = getTargetNode(startNode, path);
		if(node == null) {
			return null;
		}
		text = getText(node);

		CustomLog.VerLog(CLASSNAME, "getText End %s", text);

		return text;
	}

	/**
	 * CDATASectionノードかどうかを判定する。
	 * @param node ノード
	 * @return true:CDATASectionノードの場合、false:CDATASection以外の場合
	 */
	boolean isCdataSectionNode(Node node) {
		// ガード
		if(node == null) {
			CustomLog.DbgLog(CLASSNAME, "isCdataSectionNode error : target is null");
			return false;
		}
		// CDATA sections are a separate node type from TEXT_NODE, so isTextNode returns false for
		// them.
		return (node.getNodeType() == Node.CDATA_SECTION_NODE);
	}

	/**
	 * 要素ノードかどうかを判定する。
	 * @param node ノード
	 * @return true:ElementNodeの場合、false:ElementNode以外の場合
	 */
	boolean isElementNode(Node node) {
		// ガード
		if(node == null) {
			CustomLog.DbgLog(CLASSNAME, "isElementNode error : target is null");
			return false;
		}
		// Used by the path walkers and serializers to skip text, comments and other non-element
		// nodes.
		return (node.getNodeType() == Node.ELEMENT_NODE);
	}

	/**
	 * テキストノードかどうかを判定する。
	 * @param node ノード
	 * @return true:TextNodeの場合、false:TextNode以外の場合
	 */
	boolean isTextNode(Node node) {
		// ガード
		if(node == null) {
			// Returning false for null lets the serializers probe item past the end of a NodeList,
			// where the DOM returns null, without their own bounds check.
			CustomLog.DbgLog(CLASSNAME, "isTextNode error : target is null");
			return false;
		}
		return (node.getNodeType() == Node.TEXT_NODE);
	}

	/**
	 * pathを分解する。
	 * @param path パス
	 * @return 分解されたノードの一覧
	 */
	String[] parsePath(String path) {
		String[] nodeList;
		boolean isParsePass = true;

		// イリーガルステート
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "parsePath error : Document not Created");
			return null;
		}
		// 引数チェック
		if(path == null) {
			CustomLog.WngLog(CLASSNAME, "parsePath error : path is null");
			return null;
		}

		// 文字列の分解
		try {
			// split drops trailing empty strings, so "a/b/" gives a and b, and "/" gives no
			// segments, which makes the lookups return their start node. Empty strings anywhere
			// else remain and are checked below.
			nodeList = path.split("/");
		} catch (PatternSyntaxException e) {
			CustomLog.WngLog(CLASSNAME, "parsePath error : %s", e.getLocalizedMessage());
			return null;
		}
		if(nodeList == null) {
			CustomLog.WngLog(CLASSNAME, "parsePath error : path is null");
			return null;
		}

		// 空の文字列が含まれていないかをチェック
		for(int i = 0; i < nodeList.length; i++) {
			// A leading or doubled slash leaves an empty segment: "/a" gives an empty string then
			// a, and "a//b" gives a, an empty string, then b. Both are refused.
			if(nodeList[i].length() == 0) {
				isParsePass = false;
				break;
			}
		}
		if(isParsePass == false) {
			CustomLog.DbgLog(CLASSNAME, "parsePath error : include empty path ");
			return null;
		}

		return nodeList;
	}

	/**
	 * mDocumentのテキストを変更する。
	 * @param path 入れ替えるテキストノードのパス
	 * @param text 変更するテキスト
	 * @return 処理結果
	 */
	boolean replaceText(String path, String text) {
		CustomLog.VerLog(CLASSNAME, "replaceText Start path = %s, text = %s", path, text);
		boolean result;

		// Resolved from the document, so the first segment must be the root's name; nothing is
		// created.
		result = replaceText(mDocument, path, text);

		CustomLog.VerLog(CLASSNAME, "replaceText End return %b", result);

		return result;
	}

	/**
	 * 指定されたtargetNodeのテキストを変更する。
	 * @param targetNode テキストノード
	 * @param text 変更するテキスト
	 * @return 処理結果
	 */
	boolean replaceText(Node targetNode, String text) {
		CustomLog.VerLog(CLASSNAME, "replaceText Start node, text = %s", text);
		Node child;

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : Document not Created");
			return false;
		}

		if(targetNode == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : node is null");
			return false;
		}
		if(text == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : text is null");
			return false;
		}

		// Unlike addText, a target with no direct text child is refused with false instead of
		// being given one.
		child = getFirstTextNode(targetNode);
		if(child != null) {
			targetNode.replaceChild(mDocument.createTextNode(text), child);
			CustomLog.VerLog(CLASSNAME, "replaceText End return true");
			return true;
		}
		else {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : not exist text node");
			return false;
		}
	}

	/**
	 * 指定された開始ノードからテキストを変更する。
	 * @param startNode 開始ノード
	 * @param path パス
	 * @param text 変更するテキスト
	 * @return 処理結果
	 */
	boolean replaceText(Node startNode, String path, String text) {
		CustomLog.VerLog(CLASSNAME, "replaceText Start baseNode, path = %s, text = %s", path, text);
		boolean result;
		Node node;

		// 引数チェック
		if(mDocument == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : Document not Created");
			return false;
		}

		if(startNode == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : baseNode is null");
			return false;
		}

		if(path == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : path is null");
			return false;
		}
		if(text == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : text is null");
			return false;
		}

		// Lookup only, so replacing text never creates elements; a missing path gives false.
		node = getTargetNode(startNode, path);
		if(node == null) {
			CustomLog.DbgLog(CLASSNAME, "replaceText error : path not exist");
			return false;
		}
		result = replaceText(node, text);

		CustomLog.VerLog(CLASSNAME, "replaceText End return %b", result);

		return result;
	}

	/**
	 * スキーマを設定する。
	 * @param schemaString スキーマ
	 */
	void setSchema(String schemaString)
	{
		CustomLog.VerLog(CLASSNAME, "setSchema Start schema = %s", schemaString);

		if(schemaString == null) {
			CustomLog.WngLog(CLASSNAME, "setSchema error : schema is null");
			return;
		}

		CustomLog.VerLog(CLASSNAME, "setSchema End");

		return;
	}

	String toMultiLineString() {
		CustomLog.VerLog(CLASSNAME, "toMultiLineString Start");
		StringBuffer buffer = new StringBuffer();
		NodeList nodeList;
		String document;

		// The declaration gets its own line, then every child of the document is written at depth
		// 0.
		buffer.append(XML_DECLARATION);
		buffer.append("\n");
		nodeList = mDocument.getChildNodes();
		CustomLog.VerLog(CLASSNAME, "outputXmlMultiLine Start nodeList = mDocument.getChildNodes()");
		outputXmlMultiLine(nodeList, buffer, 0);
		CustomLog.VerLog(CLASSNAME, "outputXmlMultiLine End");
		document = buffer.toString();
		CustomLog.VerLog(CLASSNAME, "toMultiLineString End length = %d", document.length());
		return document;
	}

	@Override
	public String toString() {
		CustomLog.VerLog(CLASSNAME, "toString Start");
		StringBuffer buffer = new StringBuffer();
		NodeList nodeList;
		String document;

		// No newline follows the declaration, so the output is one line: the declaration directly
		// followed by, for example, <r><a>t</a></r>.
		buffer.append(XML_DECLARATION);
		nodeList = mDocument.getChildNodes();
		CustomLog.VerLog(CLASSNAME, "outputXmlSingleLine Start nodeList = mDocument.getChildNodes()");
		outputXmlSingleLine(nodeList, buffer);
		CustomLog.VerLog(CLASSNAME, "outputXmlSingleLine End");
		document = buffer.toString();
		CustomLog.VerLog(CLASSNAME, "toString End %s", document);
		return document;
	}

	/**
	 * DOMツリーを内部XMLに書き出す。
	 * @param c Context
	 * @param xmlFileName XMLファイル名
	 */
	boolean writeXmlFile(Context c, String xmlFileName) {
		CustomLog.VerLog(CLASSNAME, "writeXmlFile Start");

		FileOutputStream outputStream;
		try {
			// MODE_PRIVATE creates the file or overwrites an existing one in the app's private
			// directory, which buildTreeFromXmlFile reads from.
			outputStream = c.openFileOutput(xmlFileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			CustomLog.WngLog(CLASSNAME, "writeXmlFile FileNotFound");
			CustomLog.VerLog(CLASSNAME, "writeXmlFile FileNotFound : %s", xmlFileName);
			return false;
		}

		// The multi-line form is stored; buildTreeFromXmlFile drops its indentation text when
		// reading it back.
		String outputString = toMultiLineString();

		try {
			outputStream.write(outputString.getBytes());
			// The close is inside the try, so a failure in either the write or the close leads to
			// the catch, which tries to close again and returns false.
			outputStream.close();
		} catch (IOException e) {
			CustomLog.WngLog(CLASSNAME, "writeXmlFile IOException");
			try {
				outputStream.close();
			} catch (IOException e1) {
				CustomLog.DbgLog(CLASSNAME, "outputstream close failed.");
			}
			return false;
		}

		CustomLog.VerLog(CLASSNAME, "writeXmlFile End");
		return true;
	}
}
