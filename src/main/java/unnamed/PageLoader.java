/*
 * Loads a page over HTTP(S) for a Page and feeds it into that page, then fetches its images.
 * setRequest resolves the address and picks the method, and execute drives the rest:
 * openConnection follows redirects and sorts the response by content type, and handleContent
 * routes text to loadPage or image bytes to storeImageData. Cancellation is polled through the
 * inherited aborted flag after nearly every Thread.yield. State carried between calls lives in
 * fields: resultState, lastErrorCode/errorText for deferred error display, the redirect counter
 * and stack, and the timeout budget that grows with each load and image batch.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

import net.dratek.gorilla.Main;

/**
 * Загрузчик страниц WML
 */
public class PageLoader extends BaseLoader {
	
	
	
	
	/**
	 * Shared by every loader and only ever incremented, so each milestone check in loadPage fires
	 * when the process-wide load count reaches exactly that value.
	 */
	private static int loadCount;
	
	
	
	
	private final Page page;
	
	private boolean cancelled;
	
	/**
	 * 0 means normal content, 1 means a type listed in MimeTypes.downloadTypes, 2 means another
	 * non-text, non-image type to hand to the platform; execute reads it and resets it to 0.
	 */
	private byte resultState;
	
	private String contentType;
	
	private String url;
	
	private String method;
	
	private String postData;
	
	/**
	 * Starts at 80000 and only grows by timeoutStep per step via addTimeout; for example, loading
	 * three images adds 3 * 5000, giving 95000.
	 */
	private long timeoutBudget;
	
	private long timeoutStep;
	/**
	 * Set to false by getRedirectUrl once an xtrans_location header is found; nothing here sets it
	 * back to true, so later resolveUrl calls on this loader use normalizeUrl.
	 */
	private boolean useDefaultResolve;
	
	private String errorText;
	private int lastErrorCode;
	
	/**
	 * Counts consecutive 3xx responses; reset on a 200 or when it reaches 6.
	 */
	private int redirectCount;
	
	/**
	 * Holds normalized redirect targets in order; on the final 200 the last one pushed becomes the
	 * page's source URL.
	 */
	private Stack redirectStack;
	
	
	
	
	/**
	 * Конструктор
	 *
	 * @param page WML-страница
	 */
	public PageLoader(Page page) {
		this.timeoutBudget = 80000L;
		this.timeoutStep = 5000L;
		this.useDefaultResolve = true;
		this.errorText = "";
		this.redirectStack = new Stack();
		this.page = page;
		// Registers itself on the page so setProgress can later check that it is still the page's
		// active loader.
		this.page.setLoader(this);
	}
	
	
	
	
	/**
	 * Задает параметры загрузки
	 *
	 * @param url URL страницы
	 * @param method Метод загрузки
	 * @param postData Данные, передаваемые методом POST
	 */
	public void setRequest(String url, String method, String postData) {
		String base = this.page.getBaseUrl();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// A leading '/' is appended to the page base URL; other relative forms are appended to
			// UrlUtil.getBase of the current URL, and stay unchanged if there is no current URL.
			if (url.length() > 0 && url.charAt(0) == '/') {
				url = new StringBuffer().append(base).append(url).toString();
			} else {
				String current = this.page.getCurrentUrl();
				if (current != null) {
					base = UrlUtil.getBase(current);
					url = new StringBuffer().append(base).append(url).toString();
					base = null;
				}
			}
		}
		this.url = url;
		// A null or blank method becomes GET, but any non-empty postData forces POST, whatever
		// method was passed.
		if (method == null || method.trim().length() == 0) {
			method = Strings.GET;
		}
		if (postData != null && postData.length() > 0) {
			method = Strings.POST;
		}
		this.method = method;
		this.postData = postData;
	}
	
	
	
	
	/**
	 * Устанавливает статус "отменено"
	 *
	 * @param cancelled Флаг отмены
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	
	
	
	/**
	 * Исполняет запрос
	 *
	 * @return Статус запроса
	 */
	public boolean execute() {
		boolean loadContent = true;
		if (this.contentType != null && "image/*".equals(this.contentType)) {
			loadContent = false;
		}
		InputStream input = null;
		// When cancelled, no request is made; only the page's images are (re)loaded.
		if (!this.cancelled) {
			this.setProgress(1);
			input = this.openConnection(this.url, this.method, this.postData, loadContent);
			// A download type: the URL is added to history, the last entry is removed again, and
			// nothing is rendered.
			if (this.resultState == 1) {
				HistoryManager.getInstance().add(this.url);
				HistoryManager.getInstance().removeLast();
				this.resultState = 0;
				this.setProgress(0);
				this.closeConnection();
				StreamUtil.close(input);
				return false;
			} else if (this.resultState == 2) {
				// Any other non-text type: history is flushed and the URL goes to platformRequest;
				// a failure there is ignored.
				HistoryManager.getInstance().flush();
				try {
					Main.getInstance().platformRequest(this.url);
				} catch (ConnectionNotFoundException e) {}
				this.setProgress(0);
				this.resultState = 0;
				this.closeConnection();
				StreamUtil.close(input);
				return false;
			} else {
				Thread.yield();
				if (this.aborted) {
					this.closeConnection();
					StreamUtil.close(input);
					return false;
				} else {
					// A null stream with a stored error code means a non-2xx/3xx response, which
					// is shown now and then cleared so the next request starts clean.
					if (input != null) {
						this.page.setTitle("");
						this.handleContent(input, this.contentType, loadContent);
						// A missing or blank title left by the content falls back to the request
						// URL.
						String title = this.page.getTitle();
						if (title == null) {
							title = this.url;
						} else if (title.trim().length() == 0) {
							title = this.url;
						}
						this.page.setTitle(title);
						Thread.yield();
					} else if (this.lastErrorCode != 0) {
						try {
							this.reportHttpError(this.lastErrorCode);
							this.lastErrorCode = 0;
							this.errorText = "";
						} catch (Exception e) {}
					}
				}
			}
		} else {
			this.loadImages(this.page);
		}
		// The progress indicator is cleared only if the page holds no pending message; the message
		// is dropped either way.
		if (this.page.getPendingMessage() == null) {
			this.setProgress(0);
		}
		this.page.setPendingMessage(null);
		// True only when a response body stream was obtained, regardless of how the content was
		// handled.
		return input != null;
	}
	
	
	
	
	/**
	 * @see BaseLoader#cancel()
	 */
	public void cancel() {
		super.cancel();
		// Stops the page's load timer as well, so an interrupted load does not later fire timer
		// work.
		if (this.page.getLoadTimer() != null) {
			this.page.getLoadTimer().cancel();
		}
		Thread.yield();
		this.setProgress(0);
		System.gc();
	}
	
	
	
	
	/**
	 * Возвращает значение таймаута
	 *
	 * @return Таймаут
	 */
	public long getTimeout() {
		return this.timeoutBudget;
	}
	
	
	
	
	/**
	 * @see BaseLoader#resolveUrl(String)
	 */
	protected String resolveUrl(String url) {
		String addr;
		// Switches to plain normalization once a redirect came from the xtrans_location header.
		if (this.useDefaultResolve) {
			addr = super.resolveUrl(url);
		} else {
			addr = BaseLoader.normalizeUrl(url);
		}
		return addr;
	}
	
	
	
	
	/**
	 * Возвращает адрес перенаправления
	 *
	 * @return Адрес перенаправления
	 */
	protected String getRedirectUrl() {
		String url = null;
		if (this.connection != null) {
			try {
				// The xtrans_location header is looked up first; readHeader is the second try if
				// the connection gives no value.
				url = this.connection.getHeaderField("xtrans_location");
				Thread.yield();
				if (this.aborted) {
					this.closeConnection();
					return null;
				} else {
					if (url == null) {
						url = this.readHeader("xtrans_location");
					}
					if (url != null) {
						url = url.trim();
						this.useDefaultResolve = false;
					}
				}
			} catch (Throwable e) {
				url = null;
			}
			// Any failure or missing header falls back to the inherited getFallbackUrl; with no
			// connection the method returns null.
			if (url == null) {
				url = super.getFallbackUrl();
			}
			return url;
		}
		return url;
	}
	
	
	
	
	/**
	 * Загружает страничку
	 *
	 * @param input Входной поток
	 */
	private void loadPage(InputStream input) {
		if (input != null) {
			try {
				String pendingUrl = this.page.getPendingUrl();
				// Spins, yielding, until the page accepts state 0; an abort during the wait shows
				// the cancelled status and cancels the loader.
				do {
					if (this.page.setState((byte) 0)) {
						break;
					}
					Thread.yield();
					if (this.aborted) {
						this.showCancelled();
						this.cancel();
						return;
					}
				} while (true);
				// A pending URL set on the page takes precedence over the requested URL as the
				// page's URL and address.
				if (pendingUrl == null) {
					this.page.setUrl(this.url);
				} else {
					this.page.setUrl(pendingUrl);
				}
				App.getInstance().updatePage(this.page, this.page.getCurrentUrl());
				this.page.setStatus("Обработка");
				Thread.yield();
				if (this.aborted) {
					this.showCancelled();
					return;
				}
				// The stream is attached before loading is flagged and state 1 is set, and the
				// budget grows by Config.TIMEOUT_STEPS for parsing.
				this.page.attachStream(input);
				this.page.setLoading(true);
				this.page.setState((byte) 1);
				this.addTimeout(Config.TIMEOUT_STEPS);
				ProgressBar bar = MainCanvas.getInstance().getCurrent()
						.getProgressBar();
				if (bar != null) {
					bar.setValue(0);
				}
				// With a pending message, the status line shows it is still loading instead of
				// updating the address.
				if (this.page.getPendingMessage() == null) {
					if (pendingUrl != null) {
						this.page.setAddress(pendingUrl);
					} else {
						this.page.setAddress(this.url);
					}
				} else {
					this.page.setStatus("Loading the page");
				}
				Thread.yield();
				this.page.prepareLoad();
				this.loadImages(this.page);
				this.page.setSourceUrl(null);
				// Milestones: the first load posts a Message when this is the first run, the
				// second triggers a channel update, the fourth posts a Channel when Channel.isDue,
				// the fifth posts an UpdateRequest if the last update string ends with "update",
				// and the sixth posts a Throttle if Throttle.allow permits.
				++loadCount;
				if (loadCount == 1 && Config.firstRun) {
					Message msg = new Message(true);
					EventBus.getInstance().post(msg);
				}
				if (loadCount == 2 && Config.channelUpdate != 0) {
					MenuHandler.getInstance().handleCommand("channelUpdate");
				}
				if (loadCount == 4 && Channel.isDue()) {
					this.showEnrichment();
				}
				if (loadCount == 5 && !Config.updateDisabled) {
					String update = Config.getLastUpdate();
					if (update != null && update.endsWith("update")) {
						this.showUpdate();
					}
				}
				if (loadCount == 6 && Throttle.allow(604800000L)) {
					this.runTask();
				}
				this.page.refresh();
				Thread.yield();
				// Pages that ask for refresh get a timer through scheduleRefresh.
				if (this.page.shouldRefresh()) {
					this.scheduleRefresh();
				}
			} catch (Exception e) {
			} finally {
				// Runs on success, abort and exception alike, so the connection and stream are
				// released on every exit after the null check.
				this.closeConnection();
				StreamUtil.close(input);
			}
		}
	}
	
	
	
	
	/**
	 * Производит загрузку изображений текущей страницы
	 *
	 * @param page Страница
	 */
	private void loadImages(Page page) {
		String[] images = page.getImageUrls();
		InputStream input = null;
		if (images != null) {
			page.setLoading(true);
			this.setProgress(1);
			page.setStatus("Изображ. ");
			int count = images.length;
			// Each image adds one timeoutStep to the budget before any fetch starts.
			this.addTimeout(count);
			for (int i = 0; i < count; ++i) {
				String url = images[i];
				ImageResource resource = page.findImage(url);
				try {
					if (resource != null) {
						Thread.yield();
						if (this.aborted) {
							this.closeConnection();
							break;
						}
						byte[] data;
						// Any connection from the previous image is closed before this one is
						// opened.
						this.closeConnection();
						if (resource.getData() == null) {
							// URLs whose first character is code 35 are not fetched over the
							// network; that character is stripped and the rest is read as a
							// bundled resource.
							if (url.charAt(0) != 35) {
								input = this.openConnection(url, Strings.GET, null, false);
								data = this.readBytes(input);
								if (data != null) {
									resource.setData(data);
									data = null;
								} else {
									resource.setLoaded(false);
								}
							} else {
								// A failed read marks the resource as not loaded instead of
								// storing empty data.
								url = url.substring(1);
								input = Runtime.getRuntime().getClass().getResourceAsStream(url);
								data = this.readBytes(input);
								if (data != null) {
									resource.setData(data);
								} else {
									resource.setLoaded(false);
								}
								data = null;
							}
							Thread.yield();
							if (this.aborted) {
								this.closeConnection();
								break;
							}
							page.setStatus(new StringBuffer().append("Изображ. ").append(i + 1)
									.append('/').append(count).toString());
							Thread.yield();
						}
						page.refreshImages();
					}
				} catch (Throwable t) {
					// Any error, memory exhaustion included, only triggers a collection; the loop
					// moves on to the next image.
					System.gc();
				} finally {
					this.closeConnection();
					StreamUtil.close(input);
				}
			}
			this.closeConnection();
			page.refreshImages();
			page.refresh();
		}
	}
	
	
	
	
	/**
	 * Открывает соединение с сервером
	 *
	 * @param url URL загружаемой страницы
	 * @param method Метод для загрузки данных
	 * @param postData POST-данные
	 * @param loadContent Флаг загрузки контента
	 * @return Поток данных с сервера
	 */
	private InputStream openConnection(String url, String method, String postData,
			boolean loadContent) {
		boolean send = false;
		if (postData != null && postData.length() > 0) {
			send = true;
		}
		if (loadContent) {
			this.page.setStatus("Network Connection ");
		}
		InputStream input = null;
		this.closeConnection();
		// The body runs once: every path either breaks, which returns null, or reaches the return
		// at its end.
		do {
			boolean gzip = Config.optimizePages;
			try {
				// After a settings change in network mode 1, one throwaway connection is opened
				// and closed before the real one, and the flag is cleared.
				if (Config.settingsChanged && Config.networkMode == 1) {
					this.connect(url, gzip, send);
					if (this.connection == null) {
						this.showCancelled();
						break;
					}
					this.connection.setRequestMethod(Strings.GET);
					this.closeConnection();
					Config.settingsChanged = false;
				}
				long timeMark = System.currentTimeMillis();
				this.connect(url, gzip, send);
				long time = System.currentTimeMillis() - timeMark;
				if (this.connection == null) {
					this.closeConnection();
					break;
				}
				Thread.yield();
				if (this.aborted) {
					this.closeConnection();
					break;
				}
				if (loadContent) {
					this.page.setStatus("Отпр. запрос");
				}
				this.connection.setRequestMethod(method);
				try {
					this.configureConnection(this.connection);
				} catch (Throwable t) {
					break;
				}
				if (Config.sendHeaders) {
					if (Flags.useHeaders) {
						this.applyHeader(Config.getHeaders());
					} else {
						this.applyHeader(url);
					}
				}
				Thread.yield();
				if (this.aborted) {
					this.showCancelled();
					break;
				}
				// POST data failing isValidData ends the request with no stream.
				if (Strings.POST.equals(method) && postData != null && postData.length() > 0) {
					if (!this.isValidData(postData)) {
						this.closeConnection();
						return input;
					}
				}
				Thread.yield();
				if (this.aborted) {
					this.showCancelled();
					break;
				}
				if (loadContent) {
					this.page.setStatus("Соединение");
				}
				long requestStart = System.currentTimeMillis();
				// Stays -1 if getResponseCode throws, which sends control to the error branch with
				// code -1.
				int responseCode = -1;
				try {
					responseCode = this.connection.getResponseCode();
					time = System.currentTimeMillis() - requestStart;
				} catch (Throwable t) {}
				Thread.yield();
				if (this.aborted) {
					this.showCancelled();
					break;
				}
				// On 200 the content type decides the outcome; breaking out with resultState 1 or
				// 2 returns null and leaves execute to act on the state.
				if (responseCode == HttpConnection.HTTP_OK) {
					this.prepareUrl(url);
					if (loadContent) {
						this.page.setStatus("Чтение");
					}
					this.contentType = this.getContentType(this.connection);
					this.resultState = 0;
					if (this.contentType != null) {
						String[] headers = WapUtil.parseContentType(this.contentType);
						String type = null;
						if (headers != null) {
							type = headers[0];
						}
						// Image types and text types pass on to stream reading; anything else is a
						// download or platform request.
						if (type != null && !WapUtil.isTextType(type)
								&& !this.contentType.startsWith("image/")) {
							if (MimeTypes.downloadTypes.contains(this.contentType)) {
								this.resultState = 1;
								break;
							}
							HistoryManager.getInstance().add(url);
							this.resultState = 2;
							break;
						}
						type = null;
					}
					if (this.connection != null) {
						this.prepareResponse();
					}
					if (this.connection != null) {
						input = this.openStream();
					}
					Thread.yield();
					// A successful response ends the redirect chain, so the counter and the stack
					// are reset here.
					this.redirectCount = 0;
					if (!this.redirectStack.isEmpty()) {
						if (this.page != null && loadContent && input != null) {
							String real = (String) this.redirectStack.pop();
							this.page.setSourceUrl(real);
						}
						this.redirectStack.removeAllElements();
					}
				} else if (responseCode >= 300 && responseCode < 400) {
					String location;
					// A 302 reads the target via getRedirectUrl; other 3xx codes use
					// getFallbackUrl directly.
					if (responseCode != HttpConnection.HTTP_MOVED_TEMP) {
						location = this.getFallbackUrl();
					} else {
						location = this.getRedirectUrl();
					}
					// A missing target is retried once after a 100 ms pause while the connection
					// is still open.
					if (location == null && this.connection != null) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ie) {}
						if (responseCode != HttpConnection.HTTP_MOVED_TEMP) {
							location = this.getFallbackUrl();
						} else {
							location = this.getRedirectUrl();
						}
					}
					// On the sixth consecutive redirect the target is dropped and the counter
					// reset, so the chain stops with no stream.
					++this.redirectCount;
					if (this.redirectCount == 6) {
						location = null;
						this.redirectCount = 0;
					}
					if (location != null) {
						// The target is resolved against the current URL and fetched recursively
						// as a plain GET; POST data is not resent.
						location = UrlUtil.resolve(url, location.trim());
						this.prepareUrl(url);
						Thread.yield();
						if (this.aborted) {
							this.closeConnection();
							break;
						}
						if (input != null) {
							StreamUtil.close(input);
							input = null;
						}
						this.closeConnection();
						System.gc();
						String key = BaseLoader.normalizeUrl(location);
						this.redirectStack.push(key);
						input = this.openConnection(location, Strings.GET, null, loadContent);
					} else {
						this.closeConnection();
					}
				} else {
					// Other codes keep the code and server message for execute to display later
					// through reportHttpError.
					this.redirectStack.removeAllElements();
					try {
						if (this.connection != null) {
							this.errorText = this.connection.getResponseMessage();
							this.lastErrorCode = responseCode;
						}
					} catch (Exception e) {}
					this.closeConnection();
				}
			} catch (IOException ie) {
			} finally {
				// Header override mode is cleared after every attempt, so it applies to one
				// request only.
				Flags.useHeaders = false;
			}
			return input;
		} while (true);
		input = null;
		return input;
	}
	
	
	
	
	/**
	 * Возвращает заголовок ContentType
	 *
	 * @param connection Соединение
	 * @return ContentType
	 */
	private String getContentType(HttpConnection connection) {
		String type = null;
		if (connection != null) {
			try {
				type = connection.getType();
				Thread.yield();
				// An abort replaces the type with the string "Close", which then goes through the
				// same type checks as a real header.
				if (this.aborted) {
					type = "Close";
				}
			} catch (Exception e) {
				type = null;
			}
		}
		return type;
	}
	
	
	
	
	/**
	 * Обрабатывает полученный поток данных
	 *
	 * @param input Поток байт
	 * @param contentType Заголовок ContentType
	 * @param loadContent Флаг загрузки контента
	 */
	private void handleContent(InputStream input, String contentType, boolean loadContent) {
		if (input != null) {
			// Without a Content-Type header the body is treated as WML.
			String type = "text/vnd.wap.wml";
			if (contentType != null) {
				String[] headers = WapUtil.parseContentType(contentType);
				type = headers[0];
				headers = null;
			}
			if (this.page != null) {
				if (loadContent) {
					if (WapUtil.isTextType(type)) {
						this.loadPage(input);
					}
				} else {
					// Byte mode only stores data when the type contains "image/"; any other body
					// is ignored.
					int index = type.indexOf("image/");
					if (index != -1) {
						byte[] data = this.readBytes(input);
						if (data != null) {
							this.storeImageData(data);
						}
					}
				}
			}
			// loadPage and readBytes release what they read; what neither takes is released here.
			this.closeConnection();
			StreamUtil.close(input);
		}
		this.url = null;
		input = null;
	}
	
	
	
	
	/**
	 * Прочитывает данные в массив
	 *
	 * @param input Поток
	 * @return Массив с байтовыми данными
	 */
	private byte[] readBytes(InputStream input) {
		byte[] data = null;
		if (input != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			boolean stopped = false;
			try {
				byte[] buffer = new byte[256];
				int length = 256;
				// длина следующего чтения равна числу байт, прочитанных в предыдущий раз
				while ((length = input.read(buffer, 0, length)) != -1) {
					output.write(buffer, 0, length);
					Thread.yield();
					if (this.aborted) {
						this.closeConnection();
						stopped = true;
						break;
					}
				}
				buffer = null;
				// An abort discards the bytes read so far and returns null.
				if (!stopped) {
					data = output.toByteArray();
				}
			} catch (IOException ie) {
			} finally {
				StreamUtil.close(input);
				input = null;
				StreamUtil.close(output);
				output = null;
			}
		}
		return data;
	}
	
	
	
	
	/**
	 * Отправляет запрос на обновление
	 */
	private void showUpdate() {
		EventBus bus = EventBus.getInstance();
		UpdateRequest request = new UpdateRequest();
		bus.post(request);
		request = null;
		bus = null;
	}
	
	
	
	
	/**
	 * Увеличивает таймаут на указанное число шагов
	 *
	 * @param step Число шагов
	 */
	private void addTimeout(int step) {
		// The step count is multiplied by timeoutStep; for example, 2 steps add 10000 ms.
		this.timeoutBudget += step * this.timeoutStep;
	}
	
	
	
	
	/**
	 * Сохраняет данные картинки
	 *
	 * @param data Массив данных картинки
	 */
	private void storeImageData(byte[] data) {
		// Matches the image by the request URL, so it relies on this.url still holding the image
		// address.
		ImageResource image = this.page.findImage(this.url);
		if (image != null) {
			try {
				image.setData(data);
				this.page.refreshImages();
				this.page.refresh();
				data = null;
			} catch (Throwable t) {
				System.gc();
			}
		}
	}
	
	
	
	
	private void showEnrichment() {
		EventBus bus = EventBus.getInstance();
		Channel cmd = new Channel();
		bus.post(cmd);
		cmd = null;
		bus = null;
	}
	
	
	private void runTask() {
		EventBus bus = EventBus.getInstance();
		Throttle cmd = new Throttle(false);
		bus.post(cmd);
		cmd = null;
		bus = null;
	}
	
	
	/**
	 * Отправляет статистику загрузки
	 *
	 * @param time Длительность загрузки
	 */
	private void sendStats(long time) {
		EventBus bus = EventBus.getInstance();
		Statistics stats = new Statistics();
		stats.setUrl(this.url);
		stats.setDuration(time);
		stats.setLoadCount(loadCount);
		bus.post(stats);
		bus = null;
		stats = null;
	}
	
	
	
	
	/**
	 * Отображает ошибку HTTP
	 *
	 * @param code Код ошибки
	 */
	private void reportHttpError(int code) {
		String message;
		switch (code) {
			case 400:
				message = "Error request.";
				break;
			case 401:
				message = "Unauthorized. ";
				break;
			case 402:
				message = "Asked to pay. ";
				break;
			case 403:
				message = "Prohibited.";
				break;
			case 404:
				message = "Not found. ";
				break;
			case 405:
				message = "Does not allow. .";
				break;
			case 406:
				message = "Not been adopted.";
				break;
			case 407:
				message = "Deputy authorization request.";
				break;
			case 408:
				message = "Requests for overtime.";
				break;
			case 409:
				message = "Conflict.";
				break;
			case 410:
				message = "Out-of-date. ";
				break;
			case 411:
				message = "The length of the requirements.";
				break;
			case 412:
				message = "The premise does not hold. ";
				break;
			case 413:
				message = "Examples of requests for too much.";
				break;
			case 414:
				message = "URI request too. ";
				break;
			case 415:
				message = "Does not support the type of media.";
				break;
			case 416:
				message = "Can not meet the scope of the request. ";
				break;
			case 417:
				message = "The failure of expectations. ";
				break;
			case 500:
				message = "Internal Server Error. ";
				break;
			case 501:
				message = "Not in use.";
				break;
			case 502:
				message = "Gateway error. ";
				break;
			case 503:
				message = "The service is not available. ";
				break;
			case 504:
				message = "Gateway overtime.";
				break;
			case 505:
				message = "Not to support the version of HTTP.";
				break;
			// Codes without a fixed text show the server's own response message kept in errorText.
			default:
				message = this.errorText;
		}
		this.page.clearContent();
		this.showError(code, message);
	}
	
	
	
	
	/**
	 * Показывает на странице сообщение об ошибке HTTP
	 *
	 * @param code Код ошибки
	 * @param message Текст ошибки
	 */
	private void showError(int code, String message) {
		if (this.page != null) {
			// Builds "HTTP <code> <message> URL:<url>" as the message text.
			StringBuffer buffer = new StringBuffer();
			buffer.append("HTTP ");
			buffer.append(code);
			buffer.append(' ');
			buffer.append(message);
			buffer.append(" URL:");
			buffer.append(this.url);
			// The page URL and address become a pseudo-address such as "#err:HTTP404" for code
			// 404.
			this.page.setUrl(new StringBuffer().append("#err:HTTP").append(code).toString());
			this.page.setAddress(new StringBuffer().append("#err:HTTP").append(code).toString());
			// The message is placed between state 0 and state 1, matching the order loadPage uses
			// for real content.
			this.page.setState((byte) 0);
			this.page.clearItems();
			TextMessage text = new TextMessage();
			text.setText(buffer.toString());
			this.page.setMessage(text);
			this.page.setState((byte) 1);
			this.page.setLoading(true);
			this.page.setLoadStep(0);
			text = null;
			this.page.refresh();
			App.getInstance().updatePage(this.page, "http");
		}
	}
	
	
	
	
	/**
	 * Устанавливает статус "Отменено"
	 */
	private void showCancelled() {
		this.closeConnection();
		this.page.setStatus("Отмена");
		Thread.yield();
	}
	
	
	
	
	/**
	 * Устанавливает этап загрузки
	 *
	 * @param step Этап загрузки
	 */
	private void setProgress(int step) {
		PageLoader loader = this.page.getLoader();
		// Progress changes only if the page still points at this loader, so a replaced loader
		// cannot overwrite the newer one's progress.
		if (loader != null && loader.equals(this)) {
			this.page.setLoadStep(step);
		}
	}
	
	
	
	
	/**
	 * Назначает задачу на обновление страницы таймеру
	 */
	private void scheduleRefresh() {
		this.page.setAutoReload(false);
		// Auto reload is switched off first; no timer is created if the load was aborted.
		if (!this.aborted) {
			Timer timer = new Timer();
			boolean canceled = false;
			try {
				ReloadTask task = new ReloadTask(this.page, this.page.getRefreshInfo());
				// The refresh delay is multiplied by 100 to get milliseconds; a delay of 50
				// schedules the task after 5000 ms.
				timer.schedule(task, this.page.getRefreshDelay() * 100);
				task = null;
			} catch (Exception e) {
				timer.cancel();
				timer = null;
				canceled = true;
			} finally {
				// The page always gets its holder cleared, refresh state 0 and this timer, which
				// is null if scheduling threw.
				this.page.setTimerHolder(null);
				this.page.setRefreshState(0);
				this.page.setTimer(timer);
			}
			timer = null;
			if (canceled) {
				return;
			}
		}
	}
	
}
