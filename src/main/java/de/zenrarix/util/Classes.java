package de.zenrarix.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of utility methods related to {@link Class} handling,
 * i.e. for instantiating classes by name, finding all subclasses of a
 * given class or fetching the names of all fields of any object
 * instance via reflection.
 * 
 */
public final class Classes {
	
	/**
	 * Compares objects by their {@link Object#toString()} values.
	 */
	public static class ToStringComparator implements Comparator {
		
		@Override
		public int compare(Object arg0, Object arg1) {
			// Both arguments must be non-null, since toString() is called on each; the null checks
			// below only cover a toString() that returns null.
			String s0 = arg0.toString();
			String s1 = arg1.toString();
			// A null toString() result sorts as the empty string, so it comes before any non-empty
			// text.
			s0 = s0 == null ? "" : s0;
			s1 = s1 == null ? "" : s1;
			return s0.compareTo(s1);
		}
		
	}
	
	/**
	 * Logger for this class, shared instance.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Classes.class);
	
	static {
		LOG.debug("Class Classes loaded.");
	}
	
	/**
	 * Some constant for {@link #fields(Class, Class)} and {@link #pustafins(Class)}.
	 * @see Modifier
	 */
	public static final int PUSTAFIN = Modifier.PUBLIC | 
		Modifier.STATIC | Modifier.FINAL;
	
	/**
	 * Call {@link #fields(Class,int,Class,String,boolean)} with 
	 * some default arguments: Fields must have the {@link #PUSTAFIN}
	 * modifiers set and type {@link String}, all names match the regular
	 * expression ".*", and string fields return their value (using reflection -
	 * the same as explicitly using constant {@link #pustafins(Class)}), whereas
	 * all others return their names.
	 * @see #fields(Class,int,Class,String,boolean)
	 * @param c
	 * @param t
	 * @return the found names
	 */
	public static String[] fields(final Class c, final Class t) {
		return fields(c, PUSTAFIN, t, ".*", t == String.class);
	}
	
	/**
	 * Call {@link #fields(Class,int,Class,String,boolean)} with an additional
	 * regular expression argument to filter the fields.
	 * @see #fields(Class, int, Class, String, boolean)
	 * @param c
	 * @param t
	 * @param regex
	 * @param resolve
	 * @return the found names
	 */
	public static String[] fields(final Class c, final Class t, 
			final String regex, final boolean resolve) {
		return fields(c, PUSTAFIN, t, regex, resolve);
	}
	
	/**
	 * Fetches a set of field names or values from a given class using 
	 * reflection (see {@link Class#getFields()}, {@link Field#getName()} and
	 * {@link Field#get(Object)}).
	 * The set is specified by the modifiers of the fields, their 
	 * type, their name and how to return the result.
	 * @param c the class to introspect
	 * @param mod modifier of the fields to fetch 
	 * @param t the type of the files to fetch
	 * @param regex a regular expression for matching field names
	 * @param resolve if <code>true</code>, the values of the fields is returned
	 * 		as a string (using {@link Field#get(Object)}, otherwise just the 
	 * 		field's name.
	 * @return the found names
	 */
	public static String[] fields(
			final Class c, final int mod, final Class t, String regex, 
			final boolean resolve) {
		
		if(c == null || t == null) {
			throw new IllegalArgumentException("c == " + c + " t == " + t);
		}
		// Null, empty and a bare "*" all mean match everything; "*" alone would not compile as a
		// regular expression.
		if(regex == null || regex.equals("") || regex.equals("*")) {
			regex = ".*";
		}
		// getFields() yields only public fields, inherited ones included, so non-public fields
		// never reach the filters below.
		final List<Field> allFields = Arrays.asList(c.getFields());
		final LinkedList<String> out = new LinkedList<String>(); 
		final Pattern p = Pattern.compile(regex);
		// One matcher is reset for each name instead of creating a new one each time; matches()
		// requires the whole name to match, not just a part of it.
		final Matcher m = p.matcher("");
		for(final Iterator<Field> itr = allFields.iterator(); itr.hasNext(); ) {
			final Field field = itr.next();
			// The modifiers must equal mod exactly, not merely contain it. With PUSTAFIN, a public
			// final instance field is skipped, and so is a field carrying any extra modifier bit.
			if(mod != field.getModifiers()) {
				continue;
			}
			// Exact type match: a field declared as a subtype or supertype of t is skipped.
			if(!t.equals(field.getType())) {
				continue;
			}
			String name = field.getName();
			if(!m.reset(name).matches()) {
				continue;
			}
			if(resolve) {
				try {
					// For a static field the object argument of get() is ignored, so constants
					// resolve regardless of the class passed.
					name = field.get(Classes.class).toString();
				}
				catch(final IllegalAccessException iae) {
					// unlikely, but possible in theory
					LOG.warn("Could not access "+ field, iae);
				}
				catch(final IllegalArgumentException iae) {
					// instance fields cannot be read without an instance
					LOG.warn("Could not access "+ field, iae);
				}
			}
			// If resolving failed, name still holds the field name, so the entry is kept rather
			// than dropped.
			out.add(name);
		}
		final String[] out_ = new String[out.size()];
		for(int i = 0; i < out.size(); ++i) {
			out_[i] = out.get(i);
		}
		return out_;
	}
	
	/**
	 * Call {@link #find(String, Class, boolean)} with the third argument set to
	 * <code>true</code>.
	 * @param dir directory to scan
	 * @param superclass find all subclasses of this class
	 * @return an array of compatible classes within 
	 * 		a given package.
	 * @see #find(String, Class, boolean)
	 */
	public static Class[] find(final String dir, final Class superclass) {
		return find(dir, superclass, true);
	}
	
	/**
	 * Intelligent finder - searches a given directory to find
	 * all classes compliant to a given super class or interface.
	 * <p><b>CAUTION:</b>: This method will refuse to scan
	 * packages with names beginning with "java.".
	 * @param dir directory to scan
	 * @param superclass find all subclasses of this class
	 * @param recirc include subdirectories in search
	 * @return an array of compatible classes within 
	 * 		a given package.
	 */
	public static Class[] find(
			final String dir, final Class superclass, final boolean recirc) {

		if(dir == null || dir.length() <= 0) {
			throw new IllegalArgumentException("dir == " + dir);
		}
		
		// Only the prefix "java." is refused; "javax." and other packages pass.
		if(dir.startsWith("java.")) {
			throw new IllegalArgumentException(
					"Can't find classes in rt.jar!");
		}

		if(superclass == null) {
			throw new IllegalArgumentException("Super class not specified.");
		}
		
		// The dotted package name becomes a resource path, e.g. "de.zenrarix.util" becomes
		// "de/zenrarix/util".
		final URL url = Resources.asURL(dir.replace('.', '/'));

		if(url == null) {
			throw new IllegalArgumentException(
					"Package \"" + dir + "\" not found.");
		}
		
		final List<Class> result = new LinkedList<Class>();
		
		// The URL protocol decides how entries are listed: "file" for a class directory, "jar" for
		// an archive. Any other protocol throws below.
		final String proto = url.getProtocol();
		if(proto.equals("file")) {
			
			// The stack holds pairs: a package name is pushed, then its directory. Each pop of a
			// File must be followed by a pop of its String, so both pushes must keep this order.
			final Stack<Object> subdirs = new Stack<Object>();
			
			final File filedir;
			try {
				filedir = new File(URLDecoder.decode(
						url.getFile().replace("+", "%2B"), "UTF-8"));
			}
			catch(final UnsupportedEncodingException uee) {
				throw new RuntimeException(uee);
			}
			subdirs.push(dir);
			subdirs.push(filedir);
			
			while(!subdirs.isEmpty()) {
				final File current_dir = (File)subdirs.pop();
				final String current_pack = (String)subdirs.pop();
				// listFiles() returns null when current_dir is not a directory or cannot be read.
				final File[] files = current_dir.listFiles();
				
				if(files == null) {
					// not a readable directory, no class files
					continue;
				}
				
				for(int i = 0; i < files.length; ++i) {
					final File f = files[i];
					if(f.isDirectory()) {
						if(recirc) {
							final String dirName = f.getName();
							// The subpackage name is built with dots, e.g. "de.zenrarix" plus "util"
							// gives "de.zenrarix.util".
							subdirs.push(current_pack + "." + dirName);
							subdirs.push(f);
						}
						continue;
					}
					String className = f.getName();
					if(className.endsWith(".class")) {
						// Strip the 6-character ".class" suffix, e.g.
						// "Classes$ToStringComparator.class" becomes "Classes$ToStringComparator",
						// a binary name that forName accepts.
						className = className.substring(
								0, className.length() - 6);
						className = current_pack + '.' + className;
						// findClass() returns null for abstract classes, interfaces, unrelated
						// classes and classes that fail to load, so only concrete matches are
						// collected.
						final Class c = findClass(className, superclass);
						if(c != null) {
							result.add(c);
						}
					}
				}
				
			}
			
		}
		else if(proto.equals("jar")) {
			
			try {
				final JarURLConnection jurlcon = 
					(JarURLConnection)url.openConnection();
				
				// For a jar URL the entry name is the package path inside the archive.
				final String current_pack = jurlcon.getEntryName();
				final JarFile jar = jurlcon.getJarFile();
				
				final Enumeration itr = jar.entries();
				
				while(itr.hasMoreElements()) {
					final ZipEntry entry = (ZipEntry)itr.nextElement();
					String name = entry.getName();
					if(!name.startsWith(current_pack)) {
						continue;
					}
					if(!recirc && 
							name.lastIndexOf('/') > current_pack.length()) {
						continue;
					}
					if(!name.endsWith(".class")) {
						continue;
					}
					name = name.substring(0, name.length() - 6);
					// An entry path becomes a binary class name, e.g. "a/b/D" becomes "a.b.D".
					name = name.replace('/', '.');
					final Class c = findClass(name, superclass);
					if(c != null) {
						result.add(c);
					}
				}
			}
			catch(final IOException ioe) {
				// An I/O failure is logged, not thrown, and the classes collected so far are
				// returned.
				LOG.error("...", ioe);
			}
			
		}
		else {
			throw new RuntimeException("Protocol \"" + proto + "\" unsupported.");
		}
		
		// The summary strings are built only when debug logging is on.
		if(LOG.isDebugEnabled()) {
			final String superstr =
				(superclass.isInterface() ? "implementing " : "extending ") + 
				superclass;
			if(result.size() == 0) {
				LOG.debug("No class " + superstr + " found.");
			}
			else if(result.size() == 1) {
				LOG.debug("One class " + superstr + " found: " + result.get(0));
			}
			else {
				LOG.debug(result.size() + " classes " + superstr + " found:");
				LOG.debug("{}", result);
			}
		}
		final Class[] res = new Class[result.size()];
		for(int i = 0; i < result.size(); ++i) {
			res[i] = result.get(i);
		}
		return res;
		
	}
	
	/**
	 * Safe Class.forName(), no exceptions pls.   
	 * @param classname
	 * @return the class or <code>null</code>
	 */
	public static Class findClass(final String classname, final Class<?> superclass) {
		
		try {
			final Class res;
			// Class.forName(String) initializes the class, so the static initializer of every
			// scanned candidate runs.
			res = Class.forName(classname);
			final int m = res.getModifiers();
			// Abstract classes and interfaces are rejected even when assignable, because they
			// cannot be instantiated.
			if((m&Modifier.ABSTRACT) > 0) {
				return null;
			}
			if((m&Modifier.INTERFACE) > 0) {
				return null;
			}
			if(!superclass.isAssignableFrom(res)) {
				return null;
			}
			return res;
		}
		catch(final Throwable t) {
			// Catching Throwable also covers linkage errors, failing static initializers and a
			// null superclass, so such a name yields null.
			return null;
		}
		
	}
	
	/**
	 * Find an annotation attached to an enum.
	 * @param <A>
	 * @param annotationClass
	 * @param instance
	 * @return the annotation or <code>null</code>
	 * @see Class#getField(String)
	 * @see Field#getAnnotation(Class)
	 */
	@SuppressWarnings("unchecked")
	public static<A extends Annotation> A getEnumAnnotation(
			final Class<A> annotationClass, final Enum instance) {
		try {
			// getDeclaringClass() gives the enum type even for a constant with a body, whose
			// getClass() is an anonymous subclass.
			final Class<? extends Enum> declClass = instance.getDeclaringClass();
			// Each enum constant is a public static field named after the constant, so its
			// annotations are read from that field.
			final Field f = declClass.getField(instance.name());
			final A a = f.getAnnotation(annotationClass);
			return a;
		}
		catch(final Exception e) {
			// A null instance or an unknown field yields null instead of an exception.
			return null;
		}
	}
	
	/**
	 * {@link BeanInfo} for a given class.
	 * @param c
	 * @return the properties of that class 
	 * @see Introspector#getBeanInfo(Class)
	 * @see BeanInfo#getPropertyDescriptors()
	 */
	public static String[] getPropertyNamesOf(final Class c) {
		final ArrayList<String> out = new ArrayList<String>();
		try {
			// Inherited properties are included, e.g. "class" from Object.getClass().
			final BeanInfo bi = Introspector.getBeanInfo(c);
			final PropertyDescriptor[] pds = bi.getPropertyDescriptors();
			for(int i = 0; i < pds.length; ++i) {
				out.add(pds[i].getName());
			}
		}
		catch(final IntrospectionException ie) {
			// Returns null, not an empty array, when introspection fails.
			return null;
		}
		return out.toArray(new String[out.size()]);
	}
	
	/**
	 * Call {@link #newInstance(Class, Class)} with {@link Object} 
	 * as a second argument.
	 * @param c this class will be used to construct a new instance 
	 * @return a new instance of the given class
	 * @see #newInstance(Class, Class)
	 */
	public static Object newInstance(final Class c) {
		return newInstance(c, Object.class);
	}
	
	/**
	 * Creates a new instance of a given {@link Class}.
	 * @param c this class will be used to construct a new instance 
	 * @param supr classes of this class or its subclasses are accepted
	 * @return a new instance of the given class
	 */
	public static Object newInstance(final Class<?> c, final Class<?> supr) {
		if(c == null || supr == null) {
			throw new IllegalArgumentException(
					"Null arguments not allowed.");
		}
		// The check runs before construction, so no constructor runs for a class outside supr.
		if(!supr.isAssignableFrom(c)) {
			throw new ClassCastException(
					"Not a proper super class relation.");
		}
		try {
			// This needs an accessible no-argument constructor. Any failure, including a checked
			// exception thrown by that constructor, is rethrown wrapped in a RuntimeException.
			return c.newInstance();
		}
		catch(final Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Calls {@link Class#forName(java.lang.String)} and then
	 * {@link #newInstance(Class, Class)}.
	 * @param className the name of the class to instantiate
	 * @return the instantiated class
	 * @throws RuntimeException if the class is not found
	 */
	public static Object newInstance(final String className) {
		try {
			return newInstance(Class.forName(className), Object.class);
		}
		catch(final ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe);
		}
	}
	
	/**
	 * Calls {@link Class#forName(java.lang.String)} and then
	 * {@link #newInstance(Class, Class)}.
	 * @param className the name of the class to instantiate
	 * @param supr classes of this class or its subclasses are accepted
	 * @return the instantiated class
	 * @throws RuntimeException if the class is not found
	 */
	public static Object newInstance(final String className, final Class supr) {
		try {
			return newInstance(Class.forName(className), supr);
		}
		catch(final ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe);
		}
		catch(final Error e) {
			// Errors such as ExceptionInInitializerError are wrapped here as well; the
			// one-argument variant lets them pass unwrapped.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Wrapper for {@link #fields(Class, Class)}: Uses constant
	 * {@link #PUSTAFIN} for matching the modifiers.
	 * @param c the class to introspect
	 * @return an array of matched fields of String values
	 */
	public static String[] pustafins(final Class c) {
		return fields(c, PUSTAFIN, String.class, ".*", true);
	}
	
	/**
	 * Wrapper for {@link #fields(Class, Class, String, boolean)}: Uses constant
	 * {@link #PUSTAFIN} for matching the modifiers.
	 * @param c the class to introspect
	 * @param regex a regular expression for the field name match
	 * @param resolve return value of constant or names
	 * @return an array of matched fields of String values
	 */
	public static String[] pustafins(
			final Class c, final String regex, final boolean resolve) {
		return fields(c, PUSTAFIN, String.class, regex, resolve);
	}
	
	/**
	 * Returns the class name of a class with package information
	 * stripped off.
	 * @param c
	 * @return
	 * @see Class#getName()
	 */
	public static String stripPackageFromClassName(final Class c) {
		return stripPackageFromClassName(c.getName());
	}
	
	/**
	 * Returns a string with package information stripped off.
	 * @param name
	 * @return
	 * @see Class#getName()
	 */
	public static String stripPackageFromClassName(final String name) {
		// With no dot, lastIndexOf gives -1 and the whole name is returned. "de.zenrarix.util.Dice"
		// gives "Dice", and "a.B$C" gives "B$C".
		return name.substring(name.lastIndexOf('.') + 1, name.length());
	}

	/**
	 * Preventing instantiation, 
	 * this class is a collection of static methods only.
	 */
	private Classes() { }
	
}
