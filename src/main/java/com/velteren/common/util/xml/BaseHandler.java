/*
 * SAX handler that collects each element's text and passes the name and trimmed text to
 * handleElement, which fills the bean; a subclass adds its own fields by overriding handleElement
 * and calling super.
 */
package com.velteren.common.util.xml;

import com.velteren.common.domain.BaseBean;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * rss返回内容的SAX解析器，取出 respCode 与 respMesg
 */
public class BaseHandler<T extends BaseBean> extends DefaultHandler {

	private final T bean;
	private final StringBuilder text = new StringBuilder();

	@SuppressWarnings("unchecked")
	public BaseHandler() {
		// The cast is unchecked and holds only when T is BaseBean itself; a handler with its own
		// bean type must use the protected constructor.
		this((T) new BaseBean());
	}

	protected BaseHandler(T bean) {
		this.bean = bean;
	}

	public T getDataBean() {
		return bean;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is cleared at every start tag and end tag, so a parent element only receives text
		// that follows its last child, usually whitespace.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Matching uses qName, so a prefixed name does not match; for example, "<respMesg> ok
		// </respMesg>" sets respMesg to "ok".
		handleElement(bean, qName, text.toString().trim());
		text.setLength(0);
	}

	/**
	 * 处理一个元素的内容，子类处理自己的元素
	 */
	protected void handleElement(T bean, String name, String value) {
		if ("respCode".equals(name)) {
			bean.respCode = value;
		} else if ("respMesg".equals(name)) {
			bean.respMesg = value;
		}
	}
}
