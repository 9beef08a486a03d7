package example.navigation;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.error.ValidationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@RequestScoped
public class NavigationBean {

	private String text;
	private Integer number;
	private String key;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** A message, then a redirect to the other page: the message is shown there. */
	public void redirect() {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage("Redirected"));
		Jsf.redirect("/navigation-other.xhtml");
	}

	/** The text of ValidationException(key, 3) as a global message. */
	public void check() {
		String text = new ValidationException(key, 3).getMessage();
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(text));
	}

	/** Shows the error page of the navigation case for NavigationException. */
	public void fail() {
		throw new NavigationException("failed");
	}

	/** Shows the error page too: the handler looks at the cause. */
	public void failWrapped() {
		throw new IllegalStateException("wrapped", new NavigationException("failed inside"));
	}

	/** No navigation case: left to the container. */
	public void failUnhandled() {
		throw new UnsupportedOperationException("no case");
	}

	public String getViewUrl() {
		Map<String, List<String>> parameters = Collections.singletonMap("p", Arrays.asList("1", "2"));
		return Jsf.encodeViewUrl("/navigation-other.xhtml", parameters);
	}
}
