/*
 * Renders the pager by running a FreeMarker template, page.ftl by default. The root model holds
 * the Page as "page" and this decorator as "pageParameter", a method the template calls to build
 * page links. afterPropertiesSet configures the object wrapper, encoding, error handler and
 * template directory, and must run before renderHtml; Spring calls it because the class is an
 * InitializingBean. Any failure while rendering is rethrown as a RuntimeException.
 */
package org.quademex.support.paging;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quademex.core.util.TypeConverter;
import org.quademex.web.ServletUtils;
import org.springframework.beans.factory.InitializingBean;

/**
 * FreeMarker的分页结构
 *
 */
public class FreeMarkerPageDecorator extends PageDecoratorSupport implements InitializingBean, TemplateMethodModel {

	/**
	 * One Configuration is shared by all renders, so templates it has loaded are cached across
	 * calls.
	 */
	private final Configuration cfg = new Configuration();
	
	/**
	 * Null means afterPropertiesSet falls back to a directory derived from the package name.
	 */
	private File directoryForTemplate = null;
	
	private String template = "page.ftl";
	
	@Override
	public String renderHtml(Page page) {
		try {
			Locale locale = ServletUtils.getLocale();
			TemplateHashModel root = createRoot(page);
			// Passing the locale lets FreeMarker look for a localized variant of the template
			// before the plain name.
			Template t = cfg.getTemplate(template, locale);
			Writer writer = new StringWriter();
			Writer out = new BufferedWriter(writer);
			t.process(root, out);
			// Without this flush the BufferedWriter could still hold output, and writer.toString()
			// would return it truncated.
			out.flush();
			
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException("render html failed!", e);
		}
	}
	
	private TemplateHashModel createRoot(Page page) throws Exception {
		Map<String, Object> rootMap = new HashMap<String, Object>();
		rootMap.put("page", page);
		// Exposing this object lets a template call pageParameter(pageNo, pageSize), which is
		// handled by exec.
		rootMap.put("pageParameter", this);
		
		return new SimpleHash(rootMap);
	}

	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		String params = buildRequestParameters();
		
		int pageNumber = 1;
		int pageSize = Page.DEFAULT_PAGESIZE;
		if (arguments.size() == 2) {
			pageNumber = TypeConverter.toInt(arguments.get(0), 1);
			pageSize = TypeConverter.toInt(arguments.get(1), Page.DEFAULT_PAGESIZE);
			
			return buildPageParameter(params, pageNumber, pageSize);
		} else {
			return buildPageParameter(params, pageNumber, pageSize);
		}
	}

	public void afterPropertiesSet() throws Exception {
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		// HTML_DEBUG_HANDLER writes template error details into the rendered HTML.
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.HTML_DEBUG_HANDLER);
		cfg.setDefaultEncoding("UTF-8");
		
		// The configured directory is used only when it exists and is a directory.
		if (directoryForTemplate != null && directoryForTemplate.exists() && directoryForTemplate.isDirectory()) {
			cfg.setDirectoryForTemplateLoading(directoryForTemplate);
		} else {
			// A relative File, e.g. org/quademex/support/paging, resolved against the process
			// working directory.
			File dir = new File(getClass().getPackage().getName().replace('.', '/'));
			cfg.setDirectoryForTemplateLoading(dir);
		}
	}

	public void setDirectoryForTemplate(File directoryForTemplate) {
		this.directoryForTemplate = directoryForTemplate;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
