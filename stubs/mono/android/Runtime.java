package mono.android;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Xamarin.Android runtime. register binds each native n_* method named in a
 * wrapper's __md_methods (through the small JNI library built from runtime.c) to a stand-in peer:
 * it runs the base implementation of the same method on the object, as a managed override that
 * calls base does, and returns its result. Where the base method is abstract or belongs to an
 * interface, it does nothing and returns null, 0 or false. The library is found through the
 * system property mono.stub.library.
 */
public class Runtime {
	/** Each call that reached a stand-in peer, as class name.method name */
	public static final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<> ();
	private static final StackWalker WALKER = StackWalker.getInstance (StackWalker.Option.RETAIN_CLASS_REFERENCE);

	static {
		try {
			// a copy for each class loader, since a JNI library loads into one class loader only
			File copy = File.createTempFile ("monostub", ".so");
			copy.deleteOnExit ();
			Files.copy (new File (System.getProperty ("mono.stub.library")).toPath (), copy.toPath (),
					StandardCopyOption.REPLACE_EXISTING);
			System.load (copy.getAbsolutePath ());
		} catch (IOException e) {
			throw new ExceptionInInitializerError (e);
		}
	}

	private static native void bind (Class<?> type, String name, String signature, String shape);

	public static void register (String managedType, Class<?> type, String methods)
	{
		for (String line : methods.split ("\n")) {
			if (line.isEmpty ())
				continue;
			String[] parts = line.split (":");
			bind (type, parts [0], parts [1], shape (parts [1]));
		}
	}

	/** Return kind then parameter kinds: V void, Z boolean, I int, L reference or array. */
	private static String shape (String signature)
	{
		StringBuilder kinds = new StringBuilder ();
		for (int i = 1; i < signature.length (); i++) {
			char c = signature.charAt (i);
			if (c == ')')
				continue;
			if (c == '[') {
				while (signature.charAt (i) == '[')
					i++;
				c = 'L';
			}
			if (signature.charAt (i) == 'L')
				i = signature.indexOf (';', i);
			kinds.append (c);
		}
		int last = kinds.length () - 1;
		return kinds.charAt (last) + kinds.substring (0, last);
	}

	/** Called from the JNI library for every bound native method, with its boxed arguments. */
	static Object invoke (Object self, Object[] args) throws Throwable
	{
		StackWalker.StackFrame frame = WALKER.walk (s -> s.filter (f -> f.getMethodName ().startsWith ("n_")).findFirst ()).get ();
		Class<?> declaring = frame.getDeclaringClass ();
		MethodType type = frame.getMethodType ();
		String name = frame.getMethodName ().substring (2);
		calls.add (declaring.getName () + "." + name);
		Method base = null;
		for (Class<?> c = declaring.getSuperclass (); c != null && base == null; c = c.getSuperclass ()) {
			try {
				base = c.getDeclaredMethod (name, type.parameterArray ());
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		if (base == null || Modifier.isAbstract (base.getModifiers ()))
			return null;
		return MethodHandles.privateLookupIn (declaring, MethodHandles.lookup ())
				.findSpecial (declaring.getSuperclass (), name, type, declaring)
				.bindTo (self).invokeWithArguments (args);
	}
}
